package media.tessera.ottnativeplayer

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import androidx.media3.common.AdViewProvider
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.sharedobjects.SharedObject

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Being file-private, this tag is usable only inside this file.
 */
private const val CSAI_TAG = "ott-native-player:csai"

/**
 * The native player `SharedObject`: one ExoPlayer on the main looper, with client-side ads inserted in-app through a
 * [CsaiAdsLoader], plus a [MediaSession] over the engine.
 *
 * Threading & lifecycle: all engine access runs on the app's main looper. End-of-life is uniform — the caller's
 * explicit `destroy` and the shared object's `sharedObjectDidRelease` both end in one idempotent [destroy], so the
 * engine, session, focus, and handler based ticks are always cleared. Calls on a released player silently no-op.
 */
class NativePlayer(
  context: Context,
  appContext: AppContext,
) : SharedObject(appContext) {
  /**
   * The application context keeps the player from holding a shorter-lived context.
   */
  private val appCtx = context.applicationContext

  /** All engine, session, and focus calls run on the main looper. */
  private val main = Handler(Looper.getMainLooper())

  /** The ad view group the ads loader overlays, created on first use. */
  private val adViews =
    object : AdViewProvider {
      private var group: FrameLayout? = null

      // The group is created once and reused on every later call.
      override fun getAdViewGroup(): FrameLayout = group ?: FrameLayout(appCtx).also { group = it }
    }

  /** The in-app CSAI ads loader; ad prepare failures are handed back on the main looper. */
  private val adsLoader =
    CsaiAdsLoader { adGroupIndex, adIndex, error ->
      main.post { onAdPrepareError(adGroupIndex, adIndex, error) }
    }

  /**
   * Built on the main looper so every engine call here stays on one thread. Audio focus is off in
   * the engine (`false`) because this class requests and abandons focus itself. Redirects between
   * http and https are followed. The same `adsLoader` serves every ads configuration.
   */
  private val exo: ExoPlayer =
    ExoPlayer
      .Builder(appCtx, PeriodRenderersFactory(appCtx))
      .setLooper(Looper.getMainLooper())
      .setMediaSourceFactory(
        DefaultMediaSourceFactory(appCtx)
          .setDataSourceFactory(DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true))
          .setLocalAdInsertionComponents({ adsLoader }, adViews),
      ).setAudioAttributes(
        AudioAttributes
          .Builder()
          .setUsage(C.USAGE_MEDIA)
          .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
          .build(),
        false, // audio focus is handled below through AudioFocusPolicy
      ).build()

  /** Events are dropped once the player is destroyed. */
  private val sink = EventSink { name, body -> if (!destroyed) emit(name, body) }
  private val mapper = PlaybackEventMapper(sink)
  /**
   * The schedule is read through a lambda, so the tracker always sees the current load's schedule.
   */
  private val ads = AdEventTracker({ csai }, sink)

  /** Attached views, held weakly. */
  private val views = CopyOnWriteArrayList<WeakReference<NativePlayerViewListener>>()

  /** The CSAI schedule of the current load; null for live loads. */
  private var csai: CsaiSchedule? = null

  /** Counts loads so each CSAI schedule gets a unique ads id. */
  private var loads = 0

  /** Set once by [destroy]; read across threads. */
  @Volatile private var destroyed = false

  /** The last subtitle style, handed to views when they attach. */
  var subtitleStyle: SubtitleStyleSpec? = null
    private set

  private var session: MediaSession? = null

  /** Last sampled content clock, read across threads by the getters without touching the engine. */
  @Volatile private var positionSec = 0.0

  /**
   * -1 marks an unknown duration until the first snapshot. `load` resets it.
   */
  @Volatile private var durationSec = -1.0

  /** The live flag given to `load`. */
  @Volatile private var live = false

  /**
   * `as?` yields null if the service is missing, and `requestFocus` then does nothing.
   */
  private val audioManager = appCtx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
  private var focusRequest: AudioFocusRequest? = null

  /** User intent, tracked separately from the engine volume so focus concerns never clobber a mute toggle. */
  private var muted = false
  private var volume = 1f

  /** Whether a focus change currently asks for ducking. */
  private var ducked = false

  /** Idempotent teardown, run on the main looper. */
  fun destroy() {
    if (destroyed) return
    // Before `destroyed` is set, so the mapper can still emit through the sink.
    mapper.onDestroy()
    destroyed = true
    ticker.stop()
    abandonFocus()
    // Release the ads loader before the engine it is attached to.
    adsLoader.release()
    Players.unregister(this)
    // The listener is removed before the engine is released.
    exo.removeListener(listener)
    session?.release()
    session = null
    exo.release()
    views.clear()
  }

  /** The shared object was released: tear down on the main looper. */
  override fun sharedObjectDidRelease() {
    // Release may be signalled off the main looper, so teardown is posted there.
    main.post { destroy() }
  }

  /** The app moved to the background: pause if playing. */
  internal fun onAppBackgrounded() {
    // Only a playing engine is paused. Nothing resumes it on return to the foreground.
    if (destroyed || !exo.isPlaying) return
    exo.pause()
  }

  /* Ticker: periodic time updates, scheduled on the main looper. */
  private val ticker =
    TimeTicker(
      object : TickScheduler {
        override fun schedule(
          delayMs: Long,
          task: Runnable,
        ) {
          main.postDelayed(task, delayMs)
        }

        override fun cancel(task: Runnable) {
          main.removeCallbacks(task)
        }
      },
    ) {
      sendTime()
    }

  /** The underlying engine, for the module's own player view. */
  internal val engine: ExoPlayer
    get() = exo

  val currentTime: Double get() = positionSec
  val duration: Double get() = durationSec

  /** Supported audio tracks of the current content; ids parse back through [selectAudioTrack]. */
  @Volatile private var audio = emptyList<TrackRecord>()

  @Volatile private var text = emptyList<TrackRecord>()
  fun audioTracks() = audio.map { it.toPayload() }

  fun textTracks() = text.map { it.toPayload() }

  fun load(
    uri: String,
    isLive: Boolean,
    promise: Promise,
  ) {
    if (destroyed) return promise.reject("DESTROYED", "The player was destroyed", null)
    // The ticker restarts when the new item reaches buffering or ready.
    ticker.stop()
    live = isLive
    positionSec = 0.0
    durationSec = -1.0
    mapper.onLoad(
      object : PlaybackEventMapper.LoadCallback {
        override fun ready() {
          snapshotTimes()
          promise.resolve(null)
        }

        override fun failed(error: ModuleError) {
          promise.reject(
            error.code,
            "Load failed (${error.domain} ${error.nativeCode})",
            null,
          )
        }
      },
    )
    ads.reset()
    // Live loads get no CSAI schedule.
    val schedule =
      (if (isLive) null else CsaiSchedule("ott-native-player-csai-${++loads}", ::adMediaItem) { adsLoader.publish(it) })
        .also {
          csai = it
          adsLoader.use(it)
        }
    // HLS is recognised by the path's extension, ignoring any query string.
    val item =
      MediaItem
        .Builder()
        .setUri(uri)
        .apply {
          if (uri.substringBefore('?').endsWith(".m3u8", ignoreCase = true)) setMimeType(MimeTypes.APPLICATION_M3U8)
          if (schedule != null) {
            setAdsConfiguration(
              MediaItem.AdsConfiguration
                .Builder(Uri.parse(CSAI_TAG))
                .setAdsId(schedule.state.adsId)
                .build(),
            )
          }
        }.build()
    exo.setMediaItem(item)
    exo.prepare() // ready/failed arrives through the mapper
  }

  fun play() {
    if (destroyed) return
    if (exo.playbackState == Player.STATE_ENDED) exo.seekToDefaultPosition()
    exo.play()
  }

  fun pause() {
    if (destroyed) return
    exo.pause()
  }

  fun setMuted(value: Boolean) {
    // Mute and volume are stored even after `destroy`. The engine and focus calls below return
    // early in that case.
    muted = value
    applyVolume()
    updateFocus()
  }

  fun setVolume(value: Float) {
    // For example, 1.5 becomes 1.0 and -0.2 becomes 0.
    volume = value.coerceIn(0f, 1f)
    applyVolume()
    updateFocus()
  }

  fun seek(timeSec: Double) {
    if (destroyed) return
    // Negative times clamp to 0, and the fraction below 1 ms is truncated. For example, 12.3456 s
    // becomes 12345 ms, which is 12,345,000 µs for the schedule.
    val ms = (timeSec.coerceAtLeast(0.0) * 1000.0).toLong()
    // Content seeks are passed on to the schedule, in microseconds.
    if (!exo.isPlayingAd) csai?.onSeek(ms * 1_000)
    exo.seekTo(ms)
  }

  /** Adds breaks to the CSAI schedule and emits any that are already due. */
  fun scheduleAdBreaks(breaks: List<AdBreakSpec>) {
    if (destroyed) return
    csai?.schedule(breaks)
    checkDue()
  }

  fun dropAdBreak(id: String) {
    if (destroyed) return
    csai?.drop(id)
  }

  fun skipAd() {
    if (destroyed) return
    ads.skip()
  }

  /** An ad failed to prepare: report it against its ad group and index. */
  private fun onAdPrepareError(adGroupIndex: Int, adIndex: Int, error: IOException) {
    if (destroyed) return
    val status = PlaybackErrors.httpStatus(error) { (it as? HttpDataSource.InvalidResponseCodeException)?.responseCode }
    ads.failed(adGroupIndex, adIndex, PlaybackErrors.adMedia(status))
  }

  /** Builds the media item for one CSAI ad. */
  private fun adMediaItem(ad: AdSpec) =
    MediaItem
      .Builder()
      .setUri(ad.uri)
      .setMimeType(AdMedia.mimeTypeOf(ad.uri, ad.mimeType))
      .build()

  /** Emits `adBreakDue` for each scheduled break the content clock has reached (outside ads only). */
  private fun checkDue() {
    val schedule = csai ?: return
    if (exo.isPlayingAd) return
    // An unknown duration stays `C.TIME_UNSET` rather than being multiplied into a value that is
    // no longer the sentinel.
    val durationUs = exo.contentDuration.takeIf { it != C.TIME_UNSET }?.let { it * 1_000 } ?: C.TIME_UNSET
    // Positions are in ms and the schedule takes µs.
    for (id in schedule.due(exo.contentPosition * 1_000, durationUs)) {
      sink.emit(AdEventNames.BREAK_DUE, mapOf("breakId" to id))
    }
  }

  fun selectAudioTrack(id: String) = select(C.TRACK_TYPE_AUDIO, id)

  /** A null id clears text overrides and disables text tracks. */
  fun selectTextTrack(id: String?) {
    if (destroyed) return
    if (id == null) {
      exo.trackSelectionParameters =
        exo.trackSelectionParameters
          .buildUpon()
          .clearOverridesOfType(C.TRACK_TYPE_TEXT)
          .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
          .build()
    } else {
      select(C.TRACK_TYPE_TEXT, id)
    }
  }

  fun setRate(rate: Float) {
    if (destroyed || rate <= 0f) return // non-positive rates are ignored
    exo.setPlaybackSpeed(rate)
  }

  /** Quality ceiling by height — `null`/0 clears it. */
  fun setMaxHeight(height: Int?) {
    if (destroyed) return
    exo.trackSelectionParameters =
      exo.trackSelectionParameters
        .buildUpon()
        .apply {
          // Only the height is capped; the width is unbounded. With 720, a 1280x720 rendition is
          // allowed but 1920x1080 is not.
          if (height == null || height <= 0) clearVideoSizeConstraints() else setMaxVideoSize(Int.MAX_VALUE, height)
        }.build()
  }

  /** Stores the style and pushes it to the attached views. */
  fun setSubtitleStyle(style: SubtitleStyleSpec) {
    subtitleStyle = style
    views.forEach { it.get()?.onSubtitleStyle(style) }
  }

  /** Registers a view and brings it up to date with the playing state and subtitle style. */
  internal fun addView(view: NativePlayerViewListener) {
    // Drops collected references and any earlier registration of this view, so a view re-added is
    // notified once.
    views.removeAll { it.get() == null || it.get() === view }
    views.add(WeakReference(view))
    // A new view gets the current playing state and style straight away instead of waiting for the
    // next change.
    view.onPlayingChanged(mapper.isPlaying)
    subtitleStyle?.let(view::onSubtitleStyle)
  }

  internal fun removeView(view: NativePlayerViewListener) {
    views.removeAll { it.get() == null || it.get() === view }
  }

  /* Sampling runs on the main looper. `currentTime` is the content clock (ad play-head suppressed); the getters read
     the snapshot captured here instead of the engine. */

  /** Tick body — ad progress plus the content clock during ads, otherwise the current clock and due breaks. */
  private fun sendTime() {
    if (destroyed) return
    snapshotTimes()
    // During an ad, the mapper gets the content clock, so reported time does not jump to the ad's
    // play-head. The `return` also skips `checkDue`, so no break becomes due mid-ad.
    if (exo.isPlayingAd) {
      ads.progress(
        exo.currentPosition.seconds(),
        exo.duration.durationSeconds(false),
      )
      mapper.onTime(exo.contentPosition, exo.contentDuration, live || exo.isCurrentMediaItemLive)
      return
    }
    mapper.onTime(exo.currentPosition, exo.duration, live || exo.isCurrentMediaItemLive)
    checkDue()
  }

  /** Capture the getter snapshot from the running engine. Content clock: ad play-head suppressed. */
  private fun snapshotTimes() {
    if (destroyed) return
    val ad = exo.isPlayingAd
    positionSec = (if (ad) exo.contentPosition else exo.currentPosition).seconds()
    durationSec = (if (ad) exo.contentDuration else exo.duration).durationSeconds(live || exo.isCurrentMediaItemLive)
  }

  private fun playingChanged(playing: Boolean) {
    for (it in views) it.get()?.onPlayingChanged(playing)
    updateFocus()
  }

  /** Track rows across the current content (audio or text, per [type]). Rows not supported on this device
   * are excluded. */
  private fun listTracks(
    tracks: Tracks,
    type: Int,
  ): List<TrackRecord> =
    buildList {
      tracks.groups.forEachIndexed { groupIdx, group ->
        if (group.type != type) return@forEachIndexed
        // `i` keeps the original index within the group even when unsupported rows are skipped, so
        // ids still address the engine's tracks.
        for (i in 0 until group.length) {
          if (!group.isTrackSupported(i)) continue
          val format = group.getTrackFormat(i)
          add(TrackIds.record(groupIdx, i, format.language, format.label))
        }
      }
    }

  private fun select(
    type: Int,
    id: String,
  ) {
    if (destroyed) return
    val pos = TrackIds.parse(id) ?: return
    val groups = exo.currentTracks.groups
    // Ids are re-checked against the current tracks. An id from an earlier load whose group is
    // gone, has another type, or is too short is ignored.
    if (pos.first >= groups.size) return // stale id
    val group = groups[pos.first]
    if (group.type != type || pos.second >= group.length) return

    exo.trackSelectionParameters =
      exo.trackSelectionParameters
        .buildUpon()
        .setTrackTypeDisabled(type, false)
        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, pos.second))
        .build()
  }

  /* Audio focus — the pure policy lives in `AudioFocusPolicy`; this class applies its actions. */
  private fun applyVolume() {
    if (destroyed) return
    exo.volume = AudioFocusPolicy.engineVolume(volume, muted, ducked)
  }

  private fun updateFocus() {
    if (destroyed) return
    if (AudioFocusPolicy.wantsFocus(mapper.isPlaying, muted, volume)) {
      requestFocus()
    } else {
      abandonFocus()
    }
  }

  /* Focus changes are handled on the main looper. */
  private val focusListener =
    AudioManager.OnAudioFocusChangeListener { focusChange ->
      main.post { onFocusChange(focusChange) }
    }

  private fun onFocusChange(change: Int) {
    if (destroyed) return
    when (val action = AudioFocusPolicy.onFocusChange(change, muted)) {
      AudioFocusPolicy.Action.PAUSE -> {
        // `interrupts` reads `playWhenReady` before `pause()` clears it. Swapping these two lines
        // would hide the interruption.
        if (AudioFocusPolicy.interrupts(action, exo.playWhenReady)) mapper.onInterrupted()
        exo.pause()
        // Focus is dropped after a pause. `updateFocus` requests it again once playback resumes.
        abandonFocus()
      }
      AudioFocusPolicy.Action.DUCK -> {
        ducked = true
        applyVolume()
      }
      AudioFocusPolicy.Action.RESTORE_VOLUME -> {
        ducked = false
        applyVolume()
      }
      AudioFocusPolicy.Action.NONE -> Unit
    }
  }

  private fun requestFocus() {
    val manager = audioManager ?: return
    // A non-null request means focus is already held. Below API 26 no request is built, so focus
    // is never requested there.
    if (focusRequest != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    focusRequest =
      AudioFocusRequest
        .Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setAudioAttributes(
          android.media.AudioAttributes
            .Builder()
            .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MOVIE)
            .build(),
        ).setOnAudioFocusChangeListener(focusListener)
        .build()
        .also(manager::requestAudioFocus)
  }

  private fun abandonFocus() {
    val request = focusRequest ?: return
    // The request is cleared and ducking is reset before `applyVolume`, so the engine volume goes
    // back to the user's volume and mute.
    focusRequest = null
    ducked = false
    applyVolume()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      audioManager?.abandonAudioFocusRequest(request)
    }
  }

  private val listener =
    object : Player.Listener {
      override fun onEvents(
        player: Player,
        events: Player.Events,
      ) {
        ads.observe(player.isPlayingAd, player.currentAdGroupIndex, player.currentAdIndexInAdGroup)
        if (events.containsAny(
            Player.EVENT_PLAY_WHEN_READY_CHANGED,
            Player.EVENT_PLAYBACK_STATE_CHANGED,
            Player.EVENT_PLAYBACK_SUPPRESSION_REASON_CHANGED,
          )
        ) {
          mapper.onPlayingInputs(player.playWhenReady, player.playbackState, player.playbackSuppressionReason)
          playingChanged(mapper.isPlaying)
        }
        if (mapper.isPlaying && player.isPlayingAd) {
          ads.firstFrame(player.duration.durationSeconds(false))
        }
        if (events.contains(Player.EVENT_TIMELINE_CHANGED)) {
          snapshotTimes()
        }
      }

      override fun onPlaybackStateChanged(playbackState: Int) {
        snapshotTimes()
        if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) {
          ticker.start()
        }
        if (playbackState == Player.STATE_ENDED) {
          // At the end, the tracker is told no ad is playing before the final time is sent.
          ads.observe(false, -1, -1)
          sendTime()
        }
        mapper.onPlaybackState(playbackState)
      }

      override fun onPlayerError(error: PlaybackException) {
        val status =
          PlaybackErrors.httpStatus(error) { (it as? HttpDataSource.InvalidResponseCodeException)?.responseCode }
        // A failing CSAI ad is skipped and playback re-prepared, when the tracker takes the failure.
        if (csai != null &&
          exo.isPlayingAd &&
          ads.failed(
            exo.currentAdGroupIndex,
            exo.currentAdIndexInAdGroup,
            PlaybackErrors.fromMedia3(error.errorCode, status),
          )
        ) {
          // The tracker accepted the failure, so the engine is re-prepared to continue. The
          // `return` keeps the error from reaching the mapper.
          exo.prepare()
          return
        }
        // Any other error stops ticks and reports not playing.
        ticker.stop()
        mapper.onError(PlaybackErrors.fromMedia3(error.errorCode, status))
        playingChanged(false)
      }

      override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
      ) {
        // Only seeks send an immediate tick. Other jumps, such as ad transitions, wait for the
        // ticker.
        if (reason != Player.DISCONTINUITY_REASON_SEEK && reason != Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) return
        sendTime()
      }

      override fun onTracksChanged(tracks: Tracks) {
        audio = listTracks(tracks, C.TRACK_TYPE_AUDIO)
        text = listTracks(tracks, C.TRACK_TYPE_TEXT)
        mapper.onTracks()
      }

      override fun onRenderedFirstFrame() {
        if (exo.isPlayingAd) {
          ads.firstFrame(exo.duration.durationSeconds(false))
        }
        for (it in views) it.get()?.onRenderedFirstFrame()
      }
    }

  /* Engine wiring runs on the main looper once construction is complete; text tracks start disabled. */
  init {
    // Wiring is posted, so it runs after the constructor returns. If `destroy` runs first, the
    // wiring is skipped entirely.
    main.post {
      if (destroyed) return@post
      exo.addListener(listener)
      adsLoader.setPlayer(exo)
      session =
        MediaSession
          .Builder(appCtx, exo)
          .setId("OttNativePlayer_" + System.identityHashCode(this@NativePlayer))
          .build()
      exo.trackSelectionParameters =
        exo.trackSelectionParameters
          .buildUpon()
          .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
          .build()
      Players.register(this@NativePlayer)
    }
  }
}
