package media.tessera.ottnativeplayer

import android.content.Context
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps
import kotlinx.coroutines.launch

/**
 * Exposes the [NativePlayer] shared object to JS and registers the
 * `<PlayerView/>` wrapper ([OttNativePlayerView]) with its `onFirstFrame` event.
 */
class OttNativePlayerModule : Module() {

  override fun definition() = ModuleDefinition {
    Name("OttNativePlayer")

    // ---- NativePlayer shared object ----
    Class(NativePlayer::class) {
      Constructor {
        // Without a React context there is nothing to build the player on, so the JS constructor
        // call throws instead of returning a half-made object.
        val reactContext: Context = appContext.reactContext
          ?: throw IllegalStateException("No React context: the native player cannot start")
        NativePlayer(reactContext, appContext)
      }

      // Read on the calling thread, not posted to the main queue.
      Property("currentTime") { player: NativePlayer ->
        player.currentTime
      }

      Property("duration") { player: NativePlayer ->
        player.duration
      }

      // The promise is handed to the player, which settles it; the whole call runs on the main
      // queue.
      AsyncFunction("load") { player: NativePlayer, source: NativeSourceRecord, promise: Promise ->
        player.load(source.uri, source.live, promise)
      }.runOnQueue(Queues.MAIN)

      // The remaining calls are synchronous from JS; the player work itself is
      // posted to the main queue.
      Function("play") { player: NativePlayer ->
        onMain { player.play() }
      }

      Function("pause") { player: NativePlayer ->
        onMain { player.pause() }
      }

      Function("setMuted") { player: NativePlayer, muted: Boolean ->
        onMain { player.setMuted(muted) }
      }

      Function("setVolume") { player: NativePlayer, volume: Double ->
        onMain(SetVolumeAction(player, volume))
      }

      Function("seek") { player: NativePlayer, seconds: Double ->
        onMain { player.seek(seconds) }
      }

      // Unlike the setters, this runs on the calling thread because its result goes straight back
      // to JS; onMain returns Unit and would drop it.
      Function("audioTracks") { player: NativePlayer ->
        player.audioTracks()
      }

      Function("selectAudioTrack") { player: NativePlayer, id: String ->
        onMain { player.selectAudioTrack(id) }
      }

      // Runs on the calling thread for the same reason as audioTracks.
      Function("textTracks") { player: NativePlayer ->
        player.textTracks()
      }

      // A null id turns text tracks off.
      Function("selectTextTrack") { player: NativePlayer, id: String? ->
        onMain { player.selectTextTrack(id) }
      }

      Function("setRate") { player: NativePlayer, rate: Double ->
        onMain(SetRateAction(player, rate))
      }

      // A null maxHeight is passed on unchanged.
      Function("setMaxHeight") { player: NativePlayer, maxHeight: Double? ->
        onMain(SetMaxHeightAction(player, maxHeight))
      }

      Function("setSubtitleStyle") { player: NativePlayer, record: NativeSubtitleStyleRecord ->
        val spec = SubtitleStyleSpec.of(
          record.textColor,
          record.backgroundColor,
          record.fontFamily,
          // The size preset multiplies the scale, at the steps of Android's caption text sizes.
          record.scale * when (record.size) { "small" -> 0.5; "large" -> 1.5; else -> 1.0 },
        )
        onMain { player.setSubtitleStyle(spec) }
      }

      // Records are converted to specs on the calling thread, before the main-queue hop.
      Function("scheduleAdBreaks") { player: NativePlayer, breaks: List<NativeAdBreakRecord> ->
        val specs = breaks.map { record ->
          AdBreakSpec(
            record.id,
            record.timeSec,
            record.ads.map { ad -> AdSpec(ad.uri, ad.mimeType) },
          )
        }
        onMain { player.scheduleAdBreaks(specs) }
      }

      Function("dropAdBreak") { player: NativePlayer, id: String ->
        onMain { player.dropAdBreak(id) }
      }

      Function("skipAd") { player: NativePlayer ->
        onMain { player.skipAd() }
      }

      Function("destroy") { player: NativePlayer ->
        onMain { player.destroy() }
      }
    }

    // ---- <PlayerView/> view component ----
    View(OttNativePlayerView::class) {
      UseCSSProps()

      Events("onFirstFrame")

      Prop("player") { view: OttNativePlayerView, player: NativePlayer? ->
        view.player = player
      }

      Prop("contentFit") { view: OttNativePlayerView, contentFit: String? ->
        view.setContentFit(contentFit)
      }

      OnViewDestroys { view: OttNativePlayerView ->
        view.detach()
      }
    }

    // The background hook is moved onto the main queue before it reaches the views.
    OnActivityEntersBackground {
      appContext.mainQueue.launch {
        onAppBackgroundedAction()
      }
    }
  }

  // Runs the block on the main queue without blocking the JS caller.
  private fun onMain(block: () -> Unit) {
    // launch returns at once, so the JS call finishes before the block runs.
    appContext.mainQueue.launch {
      block()
    }
  }
}
