package media.tessera.ottnativeplayer

/**
 * Resolves the media type of an ad:
 *  - `application/x-mpegURL` for HLS (declared `mpegurl` type or a `.m3u8` path)
 *  - `video/mp4` for MP4 (declared `video/mp4` or a `.mp4` path)
 *  - otherwise the declared type, or null when none is declared.
 */
object AdMedia {

  /**
   * The `mimeType` for the ad at [uri] with the declared [mimeType]. Query and fragment are
   * ignored when looking at the path; other declared types pass through lower-cased.
   */
  fun mimeTypeOf(uri: String, mimeType: String?): String? {
    // A null or blank declared type becomes empty and falls through to the path checks.
    val declared = mimeType?.trim()?.lowercase().orEmpty()
    val path = uri
      .substringBefore('#')
      .substringBefore('?')
      .lowercase()
    // Checked in order, so HLS wins: declared "video/mp4" with a ".m3u8" path gives
    // "application/x-mpegURL". "AD.MP4?v=1" with no type gives "video/mp4".
    return when {
      "mpegurl" in declared || path.endsWith(".m3u8") -> "application/x-mpegURL"
      declared == "video/mp4" || path.endsWith(".mp4") -> "video/mp4"
      declared.isNotEmpty() -> declared
      else -> null
    }
  }
}
