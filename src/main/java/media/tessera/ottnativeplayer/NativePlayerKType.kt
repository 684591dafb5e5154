/*
 * Returns the reflected KType of NativePlayer each time it is invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object NativePlayerKType : () -> KType {
  override fun invoke(): KType {
    return typeOf<NativePlayer>()
  }
}
