/*
 * Returns the reflected nullable NativePlayer type as a KType when invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NullableNativePlayerKType : Function0<KType>  {
  override operator fun invoke(): KType = typeOf<NativePlayer?>()
}
