package media.tessera.ottnativeplayer

/// Pure (Android-free) track-id scheme. Format: `"{groupIndex}:{trackInGroupIndex}"`.
object TrackIds {
    fun of(groupIndex: Int, trackIndex: Int): String = "$groupIndex:$trackIndex"

    /// Reverse-map an id -> (groupIndex, trackIndex), or null if syntactically invalid or
    /// either index is negative.
    fun parse(id: String): Pair<Int, Int>? {
        // Extra colons give more than two parts and are rejected, such as "1:2:3". An empty side
        // such as "1:" fails toIntOrNull.
        val parts = id.split(":")
        if (parts.size != 2) return null
        val group = parts[0].toIntOrNull() ?: return null
        val track = parts[1].toIntOrNull() ?: return null
        if (group < 0 || track < 0) return null
        return group to track
    }

    /// language: manifest value, or "" when absent, blank or `und`.
    fun language(raw: String?): String =
        if (raw.isNullOrBlank() || raw == "und") "" else raw

    /// label: explicit media label else null.
    fun label(raw: String?): String? = raw?.takeIf { it.isNotBlank() }

    /**
     * The id is built from the indices without range checks, so negative indices yield ids that
     * parse rejects.
     */
    internal fun record(
        groupIndex: Int,
        trackIndex: Int,
        language: String?,
        label: String?,
    ): TrackRecord = TrackRecord(
        id = of(groupIndex, trackIndex),
        language = language(language),
        label = label(label),
    )
}
