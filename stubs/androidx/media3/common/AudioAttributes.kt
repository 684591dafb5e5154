/* Stand-in for Media3's AudioAttributes (androidx.media3.common): a value the engine is given. */
package androidx.media3.common

class AudioAttributes private constructor(val usage: Int, val contentType: Int) {
  class Builder {
    private var usage = C.USAGE_MEDIA
    private var contentType = 0

    fun setUsage(usage: Int) = apply { this.usage = usage }

    fun setContentType(contentType: Int) = apply { this.contentType = contentType }

    fun build() = AudioAttributes(usage, contentType)
  }
}
