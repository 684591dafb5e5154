/*
 * Returns the reflected Kotlin type of NativePlayer as a KType each time it is invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SetRateNativePlayerKType : Function0<KType>  {
  override operator fun invoke(): KType = typeOf<NativePlayer>()
}
