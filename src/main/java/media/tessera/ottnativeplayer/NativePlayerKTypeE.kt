/*
 * Yields the KType of NativePlayer each time it is invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object NativePlayerKTypeE : () -> KType {
  override fun invoke(): KType {
    return typeOf<NativePlayer>()
  }
}
