/*
 * On invoke, truncates the optional height to an Int, so 720.9 becomes 720 and null stays null.
 */
package media.tessera.ottnativeplayer

internal class SetMaxHeightAction(
  private val ref: NativePlayer,
  private val height: Double?,
) : () -> Unit {
  override fun invoke() {
    ref.setMaxHeight(height?.toInt())
  }
}
