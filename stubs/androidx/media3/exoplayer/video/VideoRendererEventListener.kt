/* Stand-in for Media3's VideoRendererEventListener (androidx.media3.exoplayer.video). */
package androidx.media3.exoplayer.video

import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation

interface VideoRendererEventListener {
  /** A new input format; [decoderReuseEvaluation] says whether the open decoder was kept, null when none was open. */
  fun onVideoInputFormatChanged(format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {}
}
