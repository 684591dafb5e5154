/*
 * Returns the reflected non-null Kotlin String type as a KType when invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object DropAdBreakStringKType : Function0<KType>  {
  override operator fun invoke(): KType = typeOf<String>()
}
