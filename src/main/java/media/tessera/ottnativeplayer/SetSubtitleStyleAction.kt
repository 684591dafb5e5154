/*
 * Captures a player and a subtitle style spec, and applies the style when invoked.
 */
package media.tessera.ottnativeplayer

internal class SetSubtitleStyleAction(
  private val ref: NativePlayer,
  private val spec: SubtitleStyleSpec,
) : () -> Unit {
  override fun invoke() {
    ref.setSubtitleStyle(spec)
  }
}
