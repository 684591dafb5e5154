/* Stand-in for Media3's Renderer and RenderersFactory (androidx.media3.exoplayer). */
package androidx.media3.exoplayer

import android.os.Handler
import androidx.media3.exoplayer.video.VideoRendererEventListener

interface Renderer

fun interface RenderersFactory {
  /** The engine's renderers; video events go to [videoRendererEventListener] on [eventHandler]. */
  fun createRenderers(eventHandler: Handler, videoRendererEventListener: VideoRendererEventListener): Array<Renderer>
}
