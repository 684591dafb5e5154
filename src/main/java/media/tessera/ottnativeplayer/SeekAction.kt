/*
 * Captures a player and a time in seconds, and seeks there when invoked.
 */
package media.tessera.ottnativeplayer

internal class SeekAction(
  private val ref: NativePlayer,
  private val timeSec: Double,
) : () -> Unit {
  override fun invoke() {
    ref.seek(timeSec)
  }
}
