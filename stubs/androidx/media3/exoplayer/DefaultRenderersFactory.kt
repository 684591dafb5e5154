/* Stand-in for Media3's DefaultRenderersFactory (androidx.media3.exoplayer): builds the video renderers. */
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener

open class DefaultRenderersFactory(private val context: Context) : RenderersFactory {
  protected open fun buildVideoRenderers(
    context: Context,
    extensionRendererMode: Int,
    mediaCodecSelector: MediaCodecSelector,
    enableDecoderFallback: Boolean,
    eventHandler: Handler,
    eventListener: VideoRendererEventListener,
    allowedVideoJoiningTimeMs: Long,
    out: ArrayList<Renderer>,
  ) {
    out.add(
      MediaCodecVideoRenderer(
        context, getCodecAdapterFactory(), mediaCodecSelector, allowedVideoJoiningTimeMs,
        enableDecoderFallback, eventHandler, eventListener, MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY,
      ),
    )
  }

  protected fun getCodecAdapterFactory(): MediaCodecAdapter.Factory = MediaCodecAdapter.Factory.DEFAULT

  /**
   * Builds only video renderers and takes only a video listener, whereas Media3's factory also
   * builds audio, text, metadata and other renderers with their outputs.
   */
  override fun createRenderers(eventHandler: Handler, videoRendererEventListener: VideoRendererEventListener): Array<Renderer> {
    val out = ArrayList<Renderer>()
    buildVideoRenderers(
      context, EXTENSION_RENDERER_MODE_OFF, MediaCodecSelector.DEFAULT, false, eventHandler,
      videoRendererEventListener, DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS, out,
    )
    return out.toTypedArray()
  }

  companion object {
    const val EXTENSION_RENDERER_MODE_OFF = 0
    const val DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS = 5_000L
    const val MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY = 50
  }
}
