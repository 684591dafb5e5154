/*
 * Returns the reflected non-null Kotlin Boolean type as a KType when invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object BooleanKType : Function0<KType>  {
  override operator fun invoke(): KType = typeOf<Boolean>()
}
