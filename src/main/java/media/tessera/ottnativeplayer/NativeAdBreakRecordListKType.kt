/*
 * Returns the reflected type of a list of NativeAdBreakRecord as a KType when invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NativeAdBreakRecordListKType : Function0<KType>  {
  override operator fun invoke(): KType = typeOf<List<NativeAdBreakRecord>>()
}
