/*
 * Captures a player and starts its playback each time it is invoked.
 */
package media.tessera.ottnativeplayer

internal class PlayAction(
  private val ref: NativePlayer,
) : () -> Unit {
  override fun invoke() {
    ref.play()
  }
}
