/*
 * Narrows the Double rate to a Float when applied, so 1.5 becomes 1.5f.
 */
package media.tessera.ottnativeplayer

internal class SetRateAction(
  private val ref: NativePlayer,
  private val rate: Double,
) : () -> Unit {
  override fun invoke() {
    ref.setRate(rate.toFloat())
  }
}
