/*
 * Casts the first argument to NativePlayer and returns that player's audio tracks.
 */
package media.tessera.ottnativeplayer

public class AudioTracksFunction : (Array<Any?>) -> Any? {
  override fun invoke(args: Array<Any?>): Any? {
    return (args[0] as NativePlayer).audioTracks()
  }
}
