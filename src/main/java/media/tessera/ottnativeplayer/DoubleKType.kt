/*
 * Returns the reflected KType for a non-nullable Double on each call.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object DoubleKType : () -> KType {
  override fun invoke(): KType {
    return typeOf<Double>()
  }
}
