/*
 * Captures a player and an audio track id, and selects that track when invoked.
 */
package media.tessera.ottnativeplayer

internal class SelectAudioTrackAction(
  private val ref: NativePlayer,
  private val id: String,
) : () -> Unit {
  override fun invoke() {
    ref.selectAudioTrack(id)
  }
}
