/*
 * Captures a player and a muted flag, and applies the flag when invoked.
 */
package media.tessera.ottnativeplayer

internal class SetMutedAction(
  private val ref: NativePlayer,
  private val muted: Boolean,
) : () -> Unit {
  override fun invoke() {
    ref.setMuted(muted)
  }
}
