/*
 * Returns the reflected KType of OttNativePlayerView each time it is invoked.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object OttNativePlayerViewKType : () -> KType {
  override fun invoke(): KType {
    return typeOf<OttNativePlayerView>()
  }
}
