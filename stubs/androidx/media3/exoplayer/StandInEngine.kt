/*
 * The stand-in engine that ExoPlayer.Builder builds, in place of Media3's own player (not served
 * here). It runs on the looper it is given and does its work in tasks posted there: it reads the
 * item through the media source factory (HLS playlists or an MP4's header, no segments), reports
 * tracks, states, errors and positions that advance with SystemClock while playing, applies track
 * selection parameters, plays client-side ads by the AdPlaybackState its AdsLoader publishes, and
 * tells its video renderers of each new period. It decodes and draws nothing.
 */
package androidx.media3.exoplayer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.AdPlaybackState
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource.HttpDataSourceException
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.LoadedMedia
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.ceil

internal class StandInEngine(
  looper: Looper,
  private val sources: DefaultMediaSourceFactory,
  renderersFactory: RenderersFactory,
) : ExoPlayer {
  private val handler = Handler(looper)
  private val listeners = CopyOnWriteArrayList<Player.Listener>()
  private val videoRenderers =
    renderersFactory.createRenderers(handler, ReuseLog).filterIsInstance<MediaCodecVideoRenderer>()
  private val periodUid = Any()

  private var item: MediaItem? = null
  private var content: LoadedMedia? = null
  private var adMedia: LoadedMedia? = null

  /** Counts items, so that a read finished for an older item is dropped. */
  private var loads = 0
  private var released = false

  private var adsLoader: AdsLoader? = null
  private var adsSource: AdsMediaSource? = null
  private var adState: AdPlaybackState? = null
  private val adsListener =
    object : AdsLoader.EventListener {
      override fun onAdPlaybackState(adPlaybackState: AdPlaybackState) {
        adState = adPlaybackState
        reschedule()
      }
    }

  override var playbackState = Player.STATE_IDLE
    private set
  override var playWhenReady = false
    private set
  override val playbackSuppressionReason get() = Player.PLAY_SUPPRESSION_REASON_NONE
  override val isPlaying get() = playWhenReady && playbackState == Player.STATE_READY
  override var currentAdGroupIndex = C.INDEX_UNSET
    private set
  override var currentAdIndexInAdGroup = C.INDEX_UNSET
    private set
  override val isPlayingAd get() = currentAdGroupIndex != C.INDEX_UNSET
  override var currentTracks = Tracks.EMPTY
    private set
  override var trackSelectionParameters = TrackSelectionParameters.DEFAULT
    set(value) {
      field = value
      updateTracks()
    }
  override var volume = 1f
  private var speed = 1f

  /** The clock: the period's position [anchorPositionMs] at uptime [anchorTimeMs], moving at [speed] while playing. */
  private var anchorPositionMs = 0L
  private var anchorTimeMs = 0L

  /** The content position while an ad plays: its group's time. */
  private var adContentPositionMs = 0L

  /** Ad groups at or before this content time (µs) don't start: where content resumed after the last group. */
  private var floorUs = -1L

  /** The last seek's target while its ad group may still snap back to play before it, else -1. */
  private var seekTargetMs = -1L

  override val currentPosition: Long
    get() {
      val elapsed = if (isPlaying) ((SystemClock.uptimeMillis() - anchorTimeMs) * speed).toLong() else 0L
      val end = duration
      return if (end == C.TIME_UNSET) anchorPositionMs + elapsed else minOf(anchorPositionMs + elapsed, end)
    }
  override val duration get() = (if (isPlayingAd) adMedia else content)?.durationMs ?: C.TIME_UNSET
  override val contentPosition get() = if (isPlayingAd) adContentPositionMs else currentPosition
  override val contentDuration get() = content?.durationMs ?: C.TIME_UNSET
  override val isCurrentMediaItemLive get() = content?.live == true

  override fun addListener(listener: Player.Listener) {
    listeners.add(listener)
  }

  override fun removeListener(listener: Player.Listener) {
    listeners.remove(listener)
  }

  override fun setMediaItem(mediaItem: MediaItem) {
    if (released) return
    stopAds()
    item = mediaItem
    content = null
    loads++
    clearAd()
    floorUs = -1
    seekTargetMs = -1
    reanchor(0)
    if (currentTracks.groups.isNotEmpty()) {
      currentTracks = Tracks.EMPTY
      notify(Player.EVENT_TRACKS_CHANGED) { it.onTracksChanged(currentTracks) }
    }
    if (playbackState != Player.STATE_IDLE) {
      setState(Player.STATE_BUFFERING)
      startLoading()
    }
  }

  override fun prepare() {
    if (released || item == null || playbackState != Player.STATE_IDLE) return
    setState(Player.STATE_BUFFERING)
    startLoading()
  }

  private fun startLoading() {
    val item = item ?: return
    val ads = item.localConfiguration?.adsConfiguration
    if (ads != null && adsSource == null) {
      val loader = sources.adsLoaderProvider?.getAdsLoader(ads)
      val views = sources.adViewProvider
      if (loader != null && views != null) {
        val source = AdsMediaSource(ads.adsId ?: ads.adTagUri)
        adsLoader = loader
        adsSource = source
        loader.start(source, DataSpec(ads.adTagUri), source.adsId, views, adsListener)
      }
    }
    val load = loads
    handler.post {
      if (load != loads || released) return@post
      val media =
        try {
          sources.load(item)
        } catch (e: IOException) {
          return@post fail(e)
        }
      content = media
      updateTracks()
      notify(Player.EVENT_TIMELINE_CHANGED) {}
      setState(Player.STATE_READY)
      startPeriod(media, MediaPeriodId(periodUid), trackSelectionParameters)
      notify(Player.EVENT_RENDERED_FIRST_FRAME) { it.onRenderedFirstFrame() }
      step()
    }
  }

  private fun fail(e: IOException) {
    val code =
      when (e) {
        is InvalidResponseCodeException -> PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
        is HttpDataSourceException -> PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
        is ParserException ->
          if (e.contentIsMalformed) {
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED
          } else {
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
          }
        else -> PlaybackException.ERROR_CODE_IO_UNSPECIFIED
      }
    val error = PlaybackException(e.message, e, code)
    reanchor()
    playbackState = Player.STATE_IDLE
    listeners.forEach { it.onPlayerError(error) }
    notify(Player.EVENT_PLAYER_ERROR, Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_IS_PLAYING_CHANGED) {
      it.onPlaybackStateChanged(Player.STATE_IDLE)
    }
  }

  override fun play() = setPlayWhenReady(true)

  override fun pause() = setPlayWhenReady(false)

  private fun setPlayWhenReady(value: Boolean) {
    if (released || value == playWhenReady) return
    reanchor()
    playWhenReady = value
    notify(Player.EVENT_PLAY_WHEN_READY_CHANGED, Player.EVENT_IS_PLAYING_CHANGED) {}
    reschedule()
  }

  override fun seekTo(positionMs: Long) {
    if (released || item == null) return
    val old = positionInfo()
    val wasAd = isPlayingAd
    clearAd()
    val end = contentDuration
    val target = if (end == C.TIME_UNSET) maxOf(0L, positionMs) else positionMs.coerceIn(0L, end)
    floorUs = -1
    seekTargetMs = target
    reanchor(target)
    notify(Player.EVENT_POSITION_DISCONTINUITY) {
      it.onPositionDiscontinuity(old, positionInfo(), Player.DISCONTINUITY_REASON_SEEK)
    }
    content?.takeIf { wasAd }?.let { startPeriod(it, MediaPeriodId(periodUid), trackSelectionParameters) }
    if (content != null && playbackState != Player.STATE_IDLE) setState(Player.STATE_READY)
    reschedule()
  }

  override fun seekToDefaultPosition() = seekTo(0)

  override fun setPlaybackSpeed(speed: Float) {
    reanchor()
    this.speed = speed
    reschedule()
  }

  override fun release() {
    if (released) return
    released = true
    loads++
    stopAds()
    handler.removeCallbacks(work)
    listeners.clear()
  }

  private fun stopAds() {
    val loader = adsLoader
    val source = adsSource
    if (loader != null && source != null) loader.stop(source, adsListener)
    adsLoader = null
    adsSource = null
    adState = null
  }

  private val work = Runnable { step() }

  private fun reschedule() {
    handler.removeCallbacks(work)
    handler.post(work)
  }

  /** Moves playback on: starts due ads, leaves finished ones, ends the content, and waits for the next of these. */
  private fun step() {
    handler.removeCallbacks(work)
    val content = content
    val state = adState
    val waiting = isPlayingAd && adMedia == null
    if (released || content == null || playbackState != if (waiting) Player.STATE_BUFFERING else Player.STATE_READY) return
    if (isPlayingAd && state != null) {
      val current = state.getAdGroup(currentAdGroupIndex).states.getOrNull(currentAdIndexInAdGroup)
      if (current != AdPlaybackState.AD_STATE_AVAILABLE || (!waiting && currentPosition >= duration)) {
        return playAds(currentAdGroupIndex, currentAdIndexInAdGroup + 1)
      }
      if (isPlaying) handler.postDelayed(work, delayTo(duration))
      return
    }
    val position = currentPosition
    val groups = (0 until (state?.adGroupCount ?: 0)).associateWith { state!!.getAdGroup(it) }
    // As in Media3, the last group at or before the position plays when it still holds an available ad.
    val last = groups.entries.lastOrNull { it.value.timeUs != C.TIME_END_OF_SOURCE && it.value.timeUs <= position * 1000 }
    if (last != null && last.value.timeUs > floorUs && hasAvailableAd(last.value)) return playAds(last.key, 0)
    seekTargetMs = -1
    val ended = content.durationMs != C.TIME_UNSET && position >= content.durationMs
    if (ended) {
      val postRoll = groups.entries.firstOrNull { it.value.timeUs == C.TIME_END_OF_SOURCE && hasAvailableAd(it.value) }
      return if (postRoll != null) playAds(postRoll.key, 0) else setState(Player.STATE_ENDED)
    }
    if (!isPlaying) return
    val next =
      groups.values
        .filter { hasAvailableAd(it) && it.timeUs != C.TIME_END_OF_SOURCE && it.timeUs > position * 1000 }
        .minOfOrNull { it.timeUs / 1000 }
    val until = listOfNotNull(next, content.durationMs.takeIf { it != C.TIME_UNSET }).minOrNull() ?: return
    handler.postDelayed(work, delayTo(until))
  }

  private fun delayTo(positionMs: Long) = maxOf(0L, ceil((positionMs - currentPosition) / speed.toDouble()).toLong())

  private fun hasAvailableAd(group: AdPlaybackState.AdGroup) = group.states.any { it == AdPlaybackState.AD_STATE_AVAILABLE }

  /**
   * Plays the next available ad of [group] from [from] on. One whose media fails to load goes to the
   * loader's handlePrepareError, and the engine buffers at it until the loader's state passes it over.
   */
  private fun playAds(group: Int, from: Int) {
    val ads = adState?.getAdGroup(group) ?: return leaveAds(group)
    val index = (from until ads.count).firstOrNull { ads.states[it] == AdPlaybackState.AD_STATE_AVAILABLE } ?: return leaveAds(group)
    val media =
      try {
        sources.load(ads.mediaItems[index]!!)
      } catch (e: IOException) {
        enterAd(group, index, null, ads.timeUs)
        adsLoader?.handlePrepareError(adsSource!!, group, index, e)
        return
      }
    adsLoader?.handlePrepareComplete(adsSource!!, group, index)
    enterAd(group, index, media, ads.timeUs)
  }

  private fun enterAd(group: Int, index: Int, media: LoadedMedia?, timeUs: Long) {
    val old = positionInfo()
    if (!isPlayingAd) {
      adContentPositionMs = if (timeUs == C.TIME_END_OF_SOURCE) contentDuration else maxOf(timeUs / 1000, seekTargetMs)
    }
    currentAdGroupIndex = group
    currentAdIndexInAdGroup = index
    adMedia = media
    reanchor(0)
    // An ad that failed to load is buffered at, in the same change as the move to it.
    val buffering = media == null && playbackState != Player.STATE_BUFFERING
    if (buffering) playbackState = Player.STATE_BUFFERING
    val events = if (buffering) intArrayOf(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_IS_PLAYING_CHANGED) else intArrayOf()
    notify(Player.EVENT_POSITION_DISCONTINUITY, *events) {
      it.onPositionDiscontinuity(old, positionInfo(), Player.DISCONTINUITY_REASON_AUTO_TRANSITION)
      if (buffering) it.onPlaybackStateChanged(Player.STATE_BUFFERING)
    }
    if (media == null) return
    setState(Player.STATE_READY)
    startPeriod(media, MediaPeriodId(periodUid, group, index), TrackSelectionParameters.DEFAULT)
    notify(Player.EVENT_RENDERED_FIRST_FRAME) { it.onRenderedFirstFrame() }
    step()
  }

  /** After [group]: content resumes where it left for the group (its time, or a seek's target), or ends after a post-roll. */
  private fun leaveAds(group: Int) {
    val timeUs = adState?.takeIf { group < it.adGroupCount }?.getAdGroup(group)?.timeUs ?: C.TIME_UNSET
    val old = positionInfo()
    val wasAd = isPlayingAd
    clearAd()
    if (timeUs != C.TIME_END_OF_SOURCE) floorUs = maxOf(timeUs, (if (wasAd) adContentPositionMs else currentPosition) * 1000)
    if (wasAd) {
      reanchor(if (timeUs == C.TIME_END_OF_SOURCE) contentDuration else adContentPositionMs)
      notify(Player.EVENT_POSITION_DISCONTINUITY) {
        it.onPositionDiscontinuity(old, positionInfo(), Player.DISCONTINUITY_REASON_AUTO_TRANSITION)
      }
    }
    setState(if (timeUs == C.TIME_END_OF_SOURCE) Player.STATE_ENDED else Player.STATE_READY)
    if (timeUs == C.TIME_END_OF_SOURCE) return
    if (wasAd) startPeriod(content!!, MediaPeriodId(periodUid), trackSelectionParameters)
    step()
  }

  /** Back to content: no ad on screen. */
  private fun clearAd() {
    currentAdGroupIndex = C.INDEX_UNSET
    currentAdIndexInAdGroup = C.INDEX_UNSET
    adMedia = null
  }

  private fun startPeriod(media: LoadedMedia, periodId: MediaPeriodId, parameters: TrackSelectionParameters) {
    val video = media.groups.firstOrNull { it.type == C.TRACK_TYPE_VIDEO } ?: return
    val format = video.getFormat(bestVideo(video, parameters))
    videoRenderers.forEach { it.startStream(format, 0L, periodId) }
  }

  /** Applies the track selection parameters to the content's tracks. */
  private fun updateTracks() {
    val groups = content?.groups ?: return
    val next = Tracks(groups.map { Tracks.Group(it, select(it, groups, trackSelectionParameters)) })
    val same =
      next.groups.size == currentTracks.groups.size &&
        next.groups.indices.all { g ->
          val a = next.groups[g]
          val b = currentTracks.groups[g]
          a.mediaTrackGroup === b.mediaTrackGroup && (0 until a.length).all { a.isTrackSelected(it) == b.isTrackSelected(it) }
        }
    if (same) return
    currentTracks = next
    notify(Player.EVENT_TRACKS_CHANGED) { it.onTracksChanged(next) }
  }

  /** An override selects its track; a disabled type selects none; else the best video and the first audio track. */
  private fun select(group: TrackGroup, all: List<TrackGroup>, parameters: TrackSelectionParameters): BooleanArray {
    val selected = BooleanArray(group.length)
    if (group.type in parameters.disabledTrackTypes) return selected
    val override = parameters.overrides.values.firstOrNull { it.type == group.type && it.mediaTrackGroup in all }
    when {
      override != null -> if (override.mediaTrackGroup === group) override.trackIndices.forEach { selected[it] = true }
      group.type == C.TRACK_TYPE_VIDEO -> selected[bestVideo(group, parameters)] = true
      group.type == C.TRACK_TYPE_AUDIO -> selected[0] = group === all.first { it.type == C.TRACK_TYPE_AUDIO }
    }
    return selected
  }

  /** The highest track within the maximum video size, else the smallest. */
  private fun bestVideo(group: TrackGroup, parameters: TrackSelectionParameters): Int {
    val byHeight = (0 until group.length).sortedByDescending { group.getFormat(it).height }
    return byHeight.firstOrNull {
      val format: Format = group.getFormat(it)
      format.height <= parameters.maxVideoHeight && format.width <= parameters.maxVideoWidth
    } ?: byHeight.last()
  }

  private fun setState(state: Int) {
    if (state == playbackState) return
    reanchor()
    playbackState = state
    notify(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_IS_PLAYING_CHANGED) { it.onPlaybackStateChanged(state) }
  }

  private fun reanchor(positionMs: Long = currentPosition) {
    anchorPositionMs = positionMs
    anchorTimeMs = SystemClock.uptimeMillis()
  }

  private fun positionInfo() = Player.PositionInfo(currentPosition, contentPosition, currentAdGroupIndex, currentAdIndexInAdGroup)

  /** The single callbacks of one change on every listener, then onEvents with its flags. */
  private fun notify(vararg events: Int, single: (Player.Listener) -> Unit) {
    listeners.forEach(single)
    listeners.forEach { it.onEvents(this, Player.Events(*events)) }
  }

  /** Logs each decoder reuse decision of the video renderers: the result and its discard reasons. */
  private object ReuseLog : VideoRendererEventListener {
    override fun onVideoInputFormatChanged(format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
      val evaluation = decoderReuseEvaluation ?: return
      val result = if (evaluation.result == DecoderReuseEvaluation.REUSE_RESULT_NO) "NO" else "YES"
      val reasons =
        REASONS.filter { evaluation.discardReasons and it.key != 0 }.values.joinToString("|").ifEmpty { "none" }
      Log.i(TAG, "Decoder reuse ${evaluation.decoderName}: $result (discard reasons: $reasons)")
    }
  }

  private companion object {
    const val TAG = "StandInEngine"
    val REASONS =
      mapOf(
        DecoderReuseEvaluation.DISCARD_REASON_APP_OVERRIDE to "APP_OVERRIDE",
        DecoderReuseEvaluation.DISCARD_REASON_MIME_TYPE_CHANGED to "MIME_TYPE_CHANGED",
        DecoderReuseEvaluation.DISCARD_REASON_VIDEO_RESOLUTION_CHANGED to "VIDEO_RESOLUTION_CHANGED",
      )
  }
}
