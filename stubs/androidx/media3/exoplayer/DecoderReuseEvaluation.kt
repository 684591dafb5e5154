/* Stand-in for Media3's DecoderReuseEvaluation (androidx.media3.exoplayer), with Media3's result and reason values. */
package androidx.media3.exoplayer

import androidx.media3.common.Format

class DecoderReuseEvaluation(
  val decoderName: String,
  val oldFormat: Format,
  val newFormat: Format,
  val result: Int,
  val discardReasons: Int,
) {
  /**
   * Only a few of Media3's reuse results and discard reasons are defined here.
   */
  companion object {
    const val REUSE_RESULT_NO = 0
    const val REUSE_RESULT_YES_WITHOUT_RECONFIGURATION = 3

    const val DISCARD_REASON_APP_OVERRIDE = 1 shl 2
    const val DISCARD_REASON_MIME_TYPE_CHANGED = 1 shl 3
    const val DISCARD_REASON_VIDEO_RESOLUTION_CHANGED = 1 shl 9
  }
}
