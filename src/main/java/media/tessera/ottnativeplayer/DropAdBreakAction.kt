/*
 * Captures a player and an ad break id, then drops that break when invoked.
 */
package media.tessera.ottnativeplayer

internal class DropAdBreakAction(
  private val ref: NativePlayer,
  private val id: String,
) : () -> Unit {
  override fun invoke() {
    ref.dropAdBreak(id)
  }
}
