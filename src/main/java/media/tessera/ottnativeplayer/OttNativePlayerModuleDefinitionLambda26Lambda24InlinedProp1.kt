/*
 * Returns the reflected nullable NativePlayer type as a KType when invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object OttNativePlayerModuleDefinitionLambda26Lambda24InlinedProp1 : Function0<KType>  {
  override operator fun invoke(): KType = typeOf<NativePlayer?>()
}
