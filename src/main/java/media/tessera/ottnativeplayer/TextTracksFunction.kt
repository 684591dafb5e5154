/*
 * Casts the first argument to NativePlayer and returns that player's text tracks.
 */
package media.tessera.ottnativeplayer

public class TextTracksFunction : (Array<Any?>) -> Any? {
  override fun invoke(args: Array<Any?>): Any? {
    return (args[0] as NativePlayer).textTracks()
  }
}
