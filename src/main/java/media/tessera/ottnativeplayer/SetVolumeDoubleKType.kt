/*
 * Returns the reflected non-null Kotlin Double type as a KType when invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SetVolumeDoubleKType : Function0<KType>  {
  override operator fun invoke(): KType = typeOf<Double>()
}
