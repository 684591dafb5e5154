package media.tessera.ottnativeplayer

/// Android-free subtitle style value.
///
/// Colors are `#RRGGBB` or `#RRGGBBAA`. An unparseable or absent color falls back to the default
/// (opaque white text / translucent-black background). `textSizeFraction` is the `size` scale applied
/// to the default fraction.
data class SubtitleStyleSpec(
    val textColor: Int,
    val backgroundColor: Int,
    val fontFamily: String?,
    val textSizeFraction: Float,
) {
    companion object {
        /// Defaults used when a color is unset or unparseable.
        const val WHITE: Int = 0xFFFFFFFF.toInt()
        /**
         * Alpha 0xB3 is 179 of 255, about 70% opacity.
         */
        const val TRANSLUCENT_BLACK: Int = 0xB3000000.toInt()

        /// Default text size fraction; the `size` scale multiplies it.
        const val DEFAULT_FRACTION = 0.0533f
        /// Clamp band for the size scale.
        const val MIN_SCALE = 0.5f
        const val MAX_SCALE = 3.0f

        /// Scale -> fraction. NaN or non-positive scales keep the default.
        fun fractionFor(scale: Double): Float =
            DEFAULT_FRACTION * (if (scale.isNaN() || scale <= 0.0) 1.0f else scale.toFloat().coerceIn(MIN_SCALE, MAX_SCALE))

        /// Parse `#RRGGBB` / `#RRGGBBAA` into an opaque/translucent ARGB int. Returns `null` for anything
        /// unparseable (missing `#`, wrong length/charset) so the caller falls back to the default.
        fun parseColor(hex: String): Int? {
            val digits = hex.trim().takeIf { it.startsWith("#") }?.substring(1) ?: return null
            if (digits.length != 6 && digits.length != 8) return null
            // Explicit hex check, because toLong(16) alone would also accept a leading sign such
            // as "#-12345".
            if (!digits.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) return null
            val rgb = digits.substring(0, 6).toLong(16)
            // Input alpha is the trailing pair and moves to the top byte. For example, "#FF000080"
            // becomes 0x80FF0000.
            val alpha = if (digits.length == 8) digits.substring(6, 8).toLong(16) else 0xFFL
            // (alpha << 24) | rgb, cast through Int so alpha 0xFF yields the negative Int form of #FF-prefixed colors.
            return ((alpha shl 24) or rgb).toInt()
        }

        fun of(textColor: String, backgroundColor: String, fontFamily: String?, scale: Double): SubtitleStyleSpec =
            SubtitleStyleSpec(
                textColor = parseColor(textColor) ?: WHITE,
                backgroundColor = parseColor(backgroundColor) ?: TRANSLUCENT_BLACK,
                fontFamily = fontFamily?.takeIf { it.isNotBlank() },
                textSizeFraction = fractionFor(scale),
            )
    }
}
