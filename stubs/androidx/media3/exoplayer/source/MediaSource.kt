/* Stand-in for Media3's MediaSource (androidx.media3.exoplayer.source): its MediaPeriodId. */
package androidx.media3.exoplayer.source

interface MediaSource {
  /** One period of the played item: content (ad fields -1) or one ad of one ad group. */
  class MediaPeriodId(val periodUid: Any, val adGroupIndex: Int = -1, val adIndexInAdGroup: Int = -1) {
    fun isAd() = adGroupIndex != -1
  }
}
