/*
 * Returns the reflected Kotlin type of NativeSubtitleStyleRecord as a KType whenever it is
 * invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NativeSubtitleStyleRecordKType : Function0<KType>  {
  override operator fun invoke(): KType = typeOf<NativeSubtitleStyleRecord>()
}
