/*
 * Fixed event name strings; each value, not its Kotlin name, is what crosses to the receiver.
 */
package media.tessera.ottnativeplayer

/** Event names emitted to JS. */
object Events {
    const val PLAYING_CHANGE = "playingChange"
    const val TRACKS = "tracks"
    const val TIME = "time"
    const val ENDED = "ended"
    const val ERROR = "error"
    const val INTERRUPTED = "interrupted"
}
