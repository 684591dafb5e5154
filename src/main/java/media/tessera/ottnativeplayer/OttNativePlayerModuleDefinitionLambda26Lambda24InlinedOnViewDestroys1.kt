/*
 * Casts the destroyed view to OttNativePlayerView and detaches it, unbinding its player and screen
 * lock.
 */
package media.tessera.ottnativeplayer

import android.view.View

class OttNativePlayerModuleDefinitionLambda26Lambda24InlinedOnViewDestroys1 : Function1<View, Unit>  {
  override operator fun invoke(props: View) {
    (props as OttNativePlayerView).detach()
  }
}
