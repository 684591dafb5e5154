/* Stand-in for Media3's AdsLoader and AdsMediaSource (androidx.media3.exoplayer.source.ads). */
package androidx.media3.exoplayer.source.ads

import androidx.media3.common.AdPlaybackState
import androidx.media3.common.AdViewProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import java.io.IOException

interface AdsLoader {
  fun interface Provider {
    fun getAdsLoader(adsConfiguration: MediaItem.AdsConfiguration): AdsLoader?
  }

  interface EventListener {
    /** The ad playback state the engine plays by from now on. */
    fun onAdPlaybackState(adPlaybackState: AdPlaybackState) {}
  }

  fun setPlayer(player: Player?)

  fun release()

  fun setSupportedContentTypes(vararg contentTypes: Int)

  fun start(
    adsMediaSource: AdsMediaSource,
    adTagDataSpec: DataSpec,
    adsId: Any,
    adViewProvider: AdViewProvider,
    eventListener: EventListener,
  )

  fun stop(adsMediaSource: AdsMediaSource, eventListener: EventListener)

  fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int)

  fun handlePrepareError(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException)
}

/** The source of one item with ads, identified by its ads id. */
class AdsMediaSource internal constructor(val adsId: Any)
