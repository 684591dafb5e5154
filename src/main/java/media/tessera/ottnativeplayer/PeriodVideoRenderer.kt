package media.tessera.ottnativeplayer

import android.content.Context
import android.os.Handler
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener

/// Video renderer that refuses codec reuse across the period boundaries tracked by
/// [PeriodDecoderRule]: it brackets the library's own reuse decision and only overrides the result.
class PeriodVideoRenderer(
    context: Context,
    codecAdapterFactory: MediaCodecAdapter.Factory,
    selector: MediaCodecSelector,
    allowedJoiningTimeMs: Long,
    enableDecoderFallback: Boolean,
    eventHandler: Handler?,
    eventListener: VideoRendererEventListener?,
    maxDroppedFramesToNotify: Int,
) : MediaCodecVideoRenderer(
    context,
    codecAdapterFactory,
    selector,
    allowedJoiningTimeMs,
    enableDecoderFallback,
    eventHandler,
    eventListener,
    maxDroppedFramesToNotify,
) {
    /**
     * One rule per renderer, so piece history lives for the renderer's whole lifetime across
     * streams.
     */
    private val rule = PeriodDecoderRule()

    /// Record the piece from the new period's MediaPeriodId, THEN super().
    override fun onStreamChanged(
        formats: Array<Format>,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId,
    ) {
        // Recorded before super so the freshness flag is already set when the first reuse check
        // for the new stream runs.
        rule.onStream(mediaPeriodId.adGroupIndex, mediaPeriodId.adIndexInAdGroup)
        super.onStreamChanged(formats, startPositionUs, offsetUs, mediaPeriodId)
    }

    override fun canReuseCodec(
        codecInfo: MediaCodecInfo,
        oldFormat: Format,
        newFormat: Format,
    ): DecoderReuseEvaluation {
        // The library decision is always computed first. The override can only turn a reuse into
        // NO, never the reverse.
        val natural = super.canReuseCodec(codecInfo, oldFormat, newFormat)
        // The freshness request is only consumed when the library would have reused the codec.
        if (natural.result != DecoderReuseEvaluation.REUSE_RESULT_NO && rule.takeNewDecoder()) {
            // DISCARD_REASON_APP_OVERRIDE lets listeners tell this from a format-driven refusal.
            // When the library already said NO, the flag stays set and forces the next reuse check
            // instead.
            return DecoderReuseEvaluation(
                codecInfo.name,
                oldFormat,
                newFormat,
                DecoderReuseEvaluation.REUSE_RESULT_NO,
                DecoderReuseEvaluation.DISCARD_REASON_APP_OVERRIDE,
            )
        }
        return natural
    }
}
