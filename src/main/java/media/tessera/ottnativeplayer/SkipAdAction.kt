/*
 * Captures a player and skips the current ad each time it is invoked.
 */
package media.tessera.ottnativeplayer

internal class SkipAdAction(
  private val ref: NativePlayer,
) : () -> Unit {
  override fun invoke() {
    ref.skipAd()
  }
}
