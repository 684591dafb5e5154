/*
 * Captures a player and a text track id, and selects that track when invoked.
 */
package media.tessera.ottnativeplayer

internal class SelectTextTrackAction(
  private val ref: NativePlayer,
  private val id: String,
) : () -> Unit {
  override fun invoke() {
    ref.selectTextTrack(id)
  }
}
