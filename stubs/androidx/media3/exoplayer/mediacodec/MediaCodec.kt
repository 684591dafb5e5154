/* Stand-in for Media3's MediaCodecAdapter, MediaCodecSelector and MediaCodecInfo (androidx.media3.exoplayer.mediacodec). */
package androidx.media3.exoplayer.mediacodec

interface MediaCodecAdapter {
  interface Factory {
    companion object {
      val DEFAULT: Factory = object : Factory {}
    }
  }
}

interface MediaCodecSelector {
  companion object {
    val DEFAULT: MediaCodecSelector = object : MediaCodecSelector {}
  }
}

/** The decoder the stand-in renderer opens; [name] identifies it in reuse evaluations. */
class MediaCodecInfo(val name: String, val mimeType: String?)
