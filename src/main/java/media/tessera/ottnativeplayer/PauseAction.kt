/*
 * Captures a player and pauses it each time it is invoked.
 */
package media.tessera.ottnativeplayer

internal class PauseAction(
  private val ref: NativePlayer,
) : () -> Unit {
  override fun invoke() {
    ref.pause()
  }
}
