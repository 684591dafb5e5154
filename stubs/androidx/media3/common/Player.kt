/* Stand-in for Media3's Player interface (androidx.media3.common): the members the project calls, with Media3's constants. */
package androidx.media3.common

interface Player {
  val playbackState: Int
  val playWhenReady: Boolean
  val playbackSuppressionReason: Int
  val isPlaying: Boolean
  val isPlayingAd: Boolean
  val currentAdGroupIndex: Int
  val currentAdIndexInAdGroup: Int

  /** Position in the current period (the ad while one plays), in ms. */
  val currentPosition: Long

  /** Duration of the current period (the ad while one plays), in ms, or [C.TIME_UNSET]. */
  val duration: Long
  val contentPosition: Long
  val contentDuration: Long
  val isCurrentMediaItemLive: Boolean
  val currentTracks: Tracks
  var trackSelectionParameters: TrackSelectionParameters
  var volume: Float

  fun setMediaItem(mediaItem: MediaItem)

  fun prepare()

  fun play()

  fun pause()

  fun seekTo(positionMs: Long)

  fun seekToDefaultPosition()

  fun setPlaybackSpeed(speed: Float)

  fun addListener(listener: Listener)

  fun removeListener(listener: Listener)

  fun release()

  interface Listener {
    /** Called after the single callbacks of one change, with the flags of what changed. */
    fun onEvents(player: Player, events: Events) {}

    fun onPlaybackStateChanged(playbackState: Int) {}

    fun onPlayerError(error: PlaybackException) {}

    fun onPositionDiscontinuity(oldPosition: PositionInfo, newPosition: PositionInfo, reason: Int) {}

    fun onTracksChanged(tracks: Tracks) {}

    fun onRenderedFirstFrame() {}
  }

  class Events(private vararg val flags: Int) {
    fun contains(event: Int) = event in flags

    fun containsAny(vararg events: Int) = events.any { it in flags }
  }

  class PositionInfo(val positionMs: Long, val contentPositionMs: Long, val adGroupIndex: Int, val adIndexInAdGroup: Int)

  companion object {
    const val STATE_IDLE = 1
    const val STATE_BUFFERING = 2
    const val STATE_READY = 3
    const val STATE_ENDED = 4

    const val EVENT_TIMELINE_CHANGED = 0
    const val EVENT_TRACKS_CHANGED = 2
    const val EVENT_PLAYBACK_STATE_CHANGED = 4
    const val EVENT_PLAY_WHEN_READY_CHANGED = 5
    const val EVENT_PLAYBACK_SUPPRESSION_REASON_CHANGED = 6
    const val EVENT_IS_PLAYING_CHANGED = 7
    const val EVENT_PLAYER_ERROR = 10
    const val EVENT_POSITION_DISCONTINUITY = 11
    const val EVENT_RENDERED_FIRST_FRAME = 26

    const val DISCONTINUITY_REASON_AUTO_TRANSITION = 0
    const val DISCONTINUITY_REASON_SEEK = 1
    const val DISCONTINUITY_REASON_SEEK_ADJUSTMENT = 2

    const val PLAY_SUPPRESSION_REASON_NONE = 0
  }
}
