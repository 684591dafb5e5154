package media.tessera.ottnativeplayer

import androidx.media3.common.AdPlaybackState
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource

import java.io.IOException

/**
 * An [AdsLoader] that publishes the current [CsaiSchedule]'s resolved `AdPlaybackState` to the
 * `AdsMediaSource` whose `adsId` matches it, and forwards that source's ad prepare errors.
 */
internal class CsaiAdsLoader(
  private val onPrepareError: (adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException) -> Unit,
) : AdsLoader {
  /**
   * Only the listener of the source whose adsId matches the current schedule is kept.
   */
  private var listener: AdsLoader.EventListener? = null

  /** The schedule currently published, matched by `adsId` so a stale break drops its start. */
  private var schedule: CsaiSchedule? = null

  /** Adopt [next]; null unregisters. */
  fun use(next: CsaiSchedule?) {
    // Until start() runs for the matching adsId, publish() reaches no one.
    schedule = next
    // Drop the listener of the previous schedule; the next start() registers a new one.
    listener = null
  }

  /**
   * Forwards [state] to the registered listener when it belongs to the current schedule.
   */
  fun publish(state: AdPlaybackState) {
    // A state from another schedule is dropped, so an old source never receives new break data.
    if (schedule?.state?.adsId == state.adsId) listener?.onAdPlaybackState(state)
  }

  override fun start(
    adsMediaSource: AdsMediaSource,
    adTagDataSpec: DataSpec,
    adsId: Any,
    adViewProvider: AdViewProvider,
    eventListener: AdsLoader.EventListener,
  ) {
    // A source for another schedule gets no listener and no ad state. A matching one gets the
    // current state at once.
    val active = schedule ?: return
    if (active.state.adsId != adsId) return
    listener = eventListener
    eventListener.onAdPlaybackState(active.state)
  }

  override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
    // Compared by identity, so stopping an older source does not unregister the current one.
    if (listener === eventListener) listener = null
  }

  override fun handlePrepareError(
    adsMediaSource: AdsMediaSource,
    adGroupIndex: Int,
    adIndexInAdGroup: Int,
    exception: IOException,
  ) {
    // Ignore errors from a media source that does not belong to the current schedule.
    if (schedule?.state?.adsId != adsMediaSource.adsId) return
    // Group and index are passed through exactly as the media source reports them.
    onPrepareError(adGroupIndex, adIndexInAdGroup, exception)
  }

  /**
   * Prepare completion, player and content types are not used. All ad state comes from the
   * schedule.
   */
  override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {}

  override fun setPlayer(player: Player?) {}

  override fun setSupportedContentTypes(vararg contentTypes: Int) {}

  override fun release() {
    listener = null
  }
}
