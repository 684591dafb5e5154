/*
 * Supplies the player's video renderers. buildVideoRenderers adds exactly one PeriodVideoRenderer
 * and does not call the superclass version, so the default video renderer is not built. All other
 * renderer kinds still come from DefaultRenderersFactory.
 */
package media.tessera.ottnativeplayer

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.VideoRendererEventListener

/// Overrides `buildVideoRenderers` to install [PeriodVideoRenderer] with the factory's own
/// codec adapter factory.
class PeriodRenderersFactory(private val context: Context) : DefaultRenderersFactory(context) {

    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>,
    ) {
        // The renderer gets the constructor's context rather than the parameter, the adapter
        // factory from getCodecAdapterFactory(), and the selector, fallback flag, joining time and
        // handler that the library passes in.
        out.add(
            PeriodVideoRenderer(
                this.context,
                getCodecAdapterFactory(),
                mediaCodecSelector,
                allowedVideoJoiningTimeMs,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                MAX_DROPPED,
            ),
        )
    }

    companion object {
        // Dropped-frame count after which the event listener is notified.
        private const val MAX_DROPPED = 50
    }
}
