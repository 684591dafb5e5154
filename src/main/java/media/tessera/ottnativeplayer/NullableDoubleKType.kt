/*
 * Returns the reflected nullable Kotlin Double type as a KType when invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NullableDoubleKType : Function0<KType>  {
  override operator fun invoke(): KType = typeOf<Double?>()
}
