/* Stand-in for Media3's ExoPlayer interface and its Builder (androidx.media3.exoplayer); the engine is StandInEngine. */
package androidx.media3.exoplayer

import android.content.Context
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.Player
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

interface ExoPlayer : Player {
  class Builder(private val context: Context, private val renderersFactory: RenderersFactory) {
    private var looper: Looper = Looper.myLooper() ?: Looper.getMainLooper()
    private var mediaSourceFactory: DefaultMediaSourceFactory? = null

    fun setLooper(looper: Looper) = apply { this.looper = looper }

    fun setMediaSourceFactory(mediaSourceFactory: DefaultMediaSourceFactory) = apply { this.mediaSourceFactory = mediaSourceFactory }

    /** The stand-in engine plays no sound, so neither the attributes nor focus handling change anything. */
    fun setAudioAttributes(audioAttributes: AudioAttributes, handleAudioFocus: Boolean) = apply {}

    fun build(): ExoPlayer = StandInEngine(looper, mediaSourceFactory ?: DefaultMediaSourceFactory(context), renderersFactory)
  }
}
