/*
 * Returns the KType of NativePlayer, the same type NativePlayerKType returns.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object LoadNativePlayerKType : () -> KType {
  override fun invoke(): KType {
    return typeOf<NativePlayer>()
  }
}
