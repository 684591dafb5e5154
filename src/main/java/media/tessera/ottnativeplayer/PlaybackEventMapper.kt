package media.tessera.ottnativeplayer

import androidx.media3.common.Player

/// Load/error state machine that maps player signals to events emitted through [EventSink].
/// Load settlement is delivered through [LoadCallback].
class PlaybackEventMapper(private val sink: EventSink) {

    /// One in-flight source load, settled once: `ready()` when the player reaches READY, or
    /// `failed(error)` on a fatal error, a new load superseding it, or destroy.
    interface LoadCallback {
        fun ready()
        fun failed(error: ModuleError)
    }

    private var playing = false
    private var ended = false
    private var pendingLoad: LoadCallback? = null

    val isPlaying: Boolean get() = playing

    /// New source: settles the previous pending load as failed (SUPERSEDED), resets `ended`,
    /// then publishes playingChange(false).
    fun onLoad(callback: LoadCallback) {
        // Settled before the new callback is stored, so the old load can never receive the new
        // source's READY.
        pendingLoad?.failed(PlaybackErrors.module(PlaybackErrors.SUPERSEDED))
        pendingLoad = callback
        ended = false
        setPlaying(false)
    }

    /// Combines the three Player signals into the single isPlaying edge: emits only on an
    /// actual change.
    fun onPlayingInputs(playWhenReady: Boolean, playbackState: Int, suppressionReason: Int) {
        // Fully qualified to call the top-level function rather than this class's isPlaying
        // property.
        setPlaying(media.tessera.ottnativeplayer.isPlaying(playWhenReady, playbackState, suppressionReason))
    }

    /// Emits `interrupted` without a synthetic isPlaying transition.
    fun onInterrupted() {
        sink.emit(Events.INTERRUPTED, null)
    }

    fun onPlaybackState(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                ended = false
                // Settle the pending load as ready.
                pendingLoad?.let { cb -> pendingLoad = null; cb.ready() }
            }
            Player.STATE_ENDED -> {
                // Emit `ended` once, and only when no load is pending.
                if (!ended && pendingLoad == null) {
                    ended = true
                    sink.emit(Events.ENDED, null)
                }
            }
            Player.STATE_BUFFERING -> {
                ended = false
            }
        }
    }

    /// Error mapping: playingChange(false) first, then the pending load is failed, then `error`
    /// is emitted.
    fun onError(error: ModuleError) {
        // If playing was already false, no playingChange is emitted before the error.
        setPlaying(false)
        pendingLoad?.let { cb -> pendingLoad = null; cb.failed(error) }
        sink.emit(Events.ERROR, error.toPayload())
    }

    /// Emits `time` with the position and duration in seconds.
    fun onTime(positionMs: Long, durationMs: Long, live: Boolean) {
        val current = positionMs.seconds()
        // For example, 90500 ms gives 90.5; a live stream or an unset duration gives -1.
        val duration = durationMs.durationSeconds(live)
        sink.emit(
            Events.TIME,
            mapOf("currentTime" to current, "duration" to duration),
        )
    }

    fun onTracks() {
        sink.emit(Events.TRACKS, null)
    }

    /// Fails the in-flight load with DESTROYED.
    fun onDestroy() {
        pendingLoad?.let { cb -> pendingLoad = null; cb.failed(PlaybackErrors.module(PlaybackErrors.DESTROYED)) }
    }

    private fun setPlaying(value: Boolean) {
        // Edge-triggered, so repeated reports of the same value emit nothing and callers may pass
        // unchanged inputs freely.
        if (value == playing) return
        playing = value
        sink.emit(Events.PLAYING_CHANGE, mapOf("isPlaying" to value))
    }
}
