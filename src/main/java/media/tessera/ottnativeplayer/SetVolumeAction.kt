/*
 * Narrows the Double volume to a Float before passing it to setVolume on invoke.
 */
package media.tessera.ottnativeplayer

internal class SetVolumeAction(
  private val ref: NativePlayer,
  private val volume: Double,
) : () -> Unit {
  override fun invoke() {
    ref.setVolume(volume.toFloat())
  }
}
