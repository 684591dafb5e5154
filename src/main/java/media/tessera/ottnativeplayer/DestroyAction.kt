/*
 * Keeps a player reference and destroys that player each time it is invoked.
 */
package media.tessera.ottnativeplayer

internal class DestroyAction(
  private val ref: NativePlayer,
) : () -> Unit {
  override fun invoke() {
    ref.destroy()
  }
}
