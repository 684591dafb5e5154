/*
 * Stand-in for Media3's MediaCodecVideoRenderer (androidx.media3.exoplayer.video): decodes nothing,
 * but follows each new stream (period) the engine gives it, and when a decoder is already open asks
 * canReuseCodec whether it can keep it, handing the evaluation to the event listener.
 */
package androidx.media3.exoplayer.video

import android.content.Context
import android.os.Handler
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.DecoderReuseEvaluation.Companion.DISCARD_REASON_MIME_TYPE_CHANGED
import androidx.media3.exoplayer.DecoderReuseEvaluation.Companion.DISCARD_REASON_VIDEO_RESOLUTION_CHANGED
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.MediaSource

open class MediaCodecVideoRenderer(
  context: Context,
  codecAdapterFactory: MediaCodecAdapter.Factory,
  mediaCodecSelector: MediaCodecSelector,
  allowedJoiningTimeMs: Long,
  enableDecoderFallback: Boolean,
  private val eventHandler: Handler?,
  private val eventListener: VideoRendererEventListener?,
  maxDroppedFramesToNotify: Int,
) : Renderer {
  private var codecInfo: MediaCodecInfo? = null
  private var inputFormat: Format? = null

  protected open fun onStreamChanged(
    formats: Array<Format>,
    startPositionUs: Long,
    offsetUs: Long,
    mediaPeriodId: MediaSource.MediaPeriodId,
  ) {}

  /** Reuse when the MIME type and the size match. */
  protected open fun canReuseCodec(codecInfo: MediaCodecInfo, oldFormat: Format, newFormat: Format): DecoderReuseEvaluation {
    var reasons = 0
    if (oldFormat.sampleMimeType != newFormat.sampleMimeType) reasons = reasons or DISCARD_REASON_MIME_TYPE_CHANGED
    if (oldFormat.width != newFormat.width || oldFormat.height != newFormat.height) {
      reasons = reasons or DISCARD_REASON_VIDEO_RESOLUTION_CHANGED
    }
    val result = if (reasons == 0) DecoderReuseEvaluation.REUSE_RESULT_YES_WITHOUT_RECONFIGURATION else DecoderReuseEvaluation.REUSE_RESULT_NO
    return DecoderReuseEvaluation(codecInfo.name, oldFormat, newFormat, result, reasons)
  }

  /** The engine starts a period: its stream, then the decoder decision for its format. */
  internal fun startStream(format: Format, startPositionUs: Long, mediaPeriodId: MediaSource.MediaPeriodId) {
    onStreamChanged(arrayOf(format), startPositionUs, 0L, mediaPeriodId)
    val old = inputFormat
    inputFormat = format
    val info = codecInfo
    if (old == null || info == null) {
      codecInfo = MediaCodecInfo("stand-in.video.decoder", format.sampleMimeType)
      return
    }
    val evaluation = canReuseCodec(info, old, format)
    if (evaluation.result == DecoderReuseEvaluation.REUSE_RESULT_NO) codecInfo = MediaCodecInfo(info.name, format.sampleMimeType)
    val listener = eventListener ?: return
    eventHandler?.post { listener.onVideoInputFormatChanged(format, evaluation) }
  }
}
