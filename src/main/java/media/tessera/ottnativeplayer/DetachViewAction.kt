/*
 * Casts the destroyed view to OttNativePlayerView and detaches it, unbinding its player and screen
 * lock.
 */
package media.tessera.ottnativeplayer

import android.view.View

class DetachViewAction : Function1<View, Unit>  {
  override operator fun invoke(view: View) {
    (view as OttNativePlayerView).detach()
  }
}
