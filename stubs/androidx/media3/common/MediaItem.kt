/* Stand-in for Media3's MediaItem (androidx.media3.common): a URI, its MIME type and its ads configuration. */
package androidx.media3.common

import android.net.Uri

class MediaItem private constructor(val localConfiguration: LocalConfiguration?) {
  class LocalConfiguration(val uri: Uri, val mimeType: String?, val adsConfiguration: AdsConfiguration?)

  /** Where ads come from: the ad tag and the id that identifies the ads loader's state. */
  class AdsConfiguration private constructor(val adTagUri: Uri, val adsId: Any?) {
    class Builder(private val adTagUri: Uri) {
      private var adsId: Any? = null

      fun setAdsId(adsId: Any?) = apply { this.adsId = adsId }

      fun build() = AdsConfiguration(adTagUri, adsId)
    }
  }

  class Builder {
    private var uri: Uri? = null
    private var mimeType: String? = null
    private var ads: AdsConfiguration? = null

    fun setUri(uri: String?) = apply { this.uri = uri?.let(Uri::parse) }

    fun setMimeType(mimeType: String?) = apply { this.mimeType = mimeType }

    fun setAdsConfiguration(adsConfiguration: AdsConfiguration?) = apply { ads = adsConfiguration }

    fun build() = MediaItem(uri?.let { LocalConfiguration(it, mimeType, ads) })
  }
}
