/*
 * Assigns the given player, or null, to the view's player property.
 */
package media.tessera.ottnativeplayer

internal object AttachPlayerToView :
  (OttNativePlayerView, NativePlayer?) -> Unit {
  override fun invoke(view: OttNativePlayerView, player: NativePlayer?) {
    view.player = player
  }
}
