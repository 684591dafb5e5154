/*
 * Stand-in for Media3's AdPlaybackState (androidx.media3.common), written from its callers: an
 * immutable list of ad groups, each with a time, an ad count (unset until withAdCount) and the
 * state and media item of each ad, with Media3's meanings of the ad states.
 */
package androidx.media3.common

class AdPlaybackState private constructor(val adsId: Any?, private val groups: List<AdGroup>) {
  constructor(adsId: Any, vararg adGroupTimesUs: Long) : this(adsId, adGroupTimesUs.map { AdGroup(it) })

  val adGroupCount: Int get() = groups.size

  fun getAdGroup(adGroupIndex: Int) = groups[adGroupIndex]

  class AdGroup internal constructor(
    /** The group's time in µs, or [C.TIME_END_OF_SOURCE] for a post-roll. */
    val timeUs: Long,
    val count: Int = C.LENGTH_UNSET,
    val states: IntArray = IntArray(0),
    val mediaItems: List<MediaItem?> = emptyList(),
  ) {
    internal fun withAdCount(count: Int) =
      AdGroup(timeUs, count, states.copyOf(count), List(count) { mediaItems.getOrNull(it) })

    internal fun withAd(index: Int, state: Int, item: MediaItem? = mediaItems.getOrNull(index)): AdGroup {
      val size = maxOf(count, index + 1)
      val states = states.copyOf(size).also { it[index] = state }
      return AdGroup(timeUs, size, states, List(size) { if (it == index) item else mediaItems.getOrNull(it) })
    }

    /** A group whose count is unset becomes empty; otherwise every ad not yet played or failed is skipped. */
    internal fun withAllAdsSkipped(): AdGroup {
      if (count == C.LENGTH_UNSET) return AdGroup(timeUs, 0)
      val skipped = IntArray(count) { if (states[it] <= AD_STATE_AVAILABLE) AD_STATE_SKIPPED else states[it] }
      return AdGroup(timeUs, count, skipped, mediaItems)
    }
  }

  private fun with(adGroupIndex: Int, change: (AdGroup) -> AdGroup) =
    AdPlaybackState(adsId, groups.toMutableList().also { it[adGroupIndex] = change(it[adGroupIndex]) })

  fun withNewAdGroup(adGroupIndex: Int, adGroupTimeUs: Long) =
    AdPlaybackState(adsId, groups.toMutableList().also { it.add(adGroupIndex, AdGroup(adGroupTimeUs)) })

  fun withAdCount(adGroupIndex: Int, adCount: Int) = with(adGroupIndex) { it.withAdCount(adCount) }

  fun withAvailableAdMediaItem(adGroupIndex: Int, adIndexInAdGroup: Int, mediaItem: MediaItem) =
    with(adGroupIndex) { it.withAd(adIndexInAdGroup, AD_STATE_AVAILABLE, mediaItem) }

  fun withPlayedAd(adGroupIndex: Int, adIndexInAdGroup: Int) =
    with(adGroupIndex) { it.withAd(adIndexInAdGroup, AD_STATE_PLAYED) }

  fun withSkippedAd(adGroupIndex: Int, adIndexInAdGroup: Int) =
    with(adGroupIndex) { it.withAd(adIndexInAdGroup, AD_STATE_SKIPPED) }

  fun withAdLoadError(adGroupIndex: Int, adIndexInAdGroup: Int) =
    with(adGroupIndex) { it.withAd(adIndexInAdGroup, AD_STATE_ERROR) }

  fun withSkippedAdGroup(adGroupIndex: Int) = with(adGroupIndex) { it.withAllAdsSkipped() }

  companion object {
    const val AD_STATE_UNAVAILABLE = 0
    const val AD_STATE_AVAILABLE = 1
    const val AD_STATE_SKIPPED = 2
    const val AD_STATE_PLAYED = 3
    const val AD_STATE_ERROR = 4
  }
}
