package media.tessera.ottnativeplayer

import androidx.media3.common.C
import androidx.media3.common.Player

/// Pure mapping helpers.

/// real time ms -> seconds. Media3 uses C.TIME_UNSET (-9223372036854775807) for
/// "not set"; that maps to 0.
fun Long.seconds(): Double = if (this == C.TIME_UNSET) 0.0 else this / 1000.0

/// VOD duration -> seconds, or -1 when live or unknown.
fun Long.durationSeconds(live: Boolean): Double =
    if (live || this == C.TIME_UNSET || this < 0) -1.0
    else this / 1000.0

/// The native isPlaying formula with suppressionReason included.
fun isPlaying(playWhenReady: Boolean, playbackState: Int, suppressionReason: Int): Boolean =
    playWhenReady && playbackState == Player.STATE_READY &&
        suppressionReason == Player.PLAY_SUPPRESSION_REASON_NONE
