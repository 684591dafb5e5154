/*
 * Holds a track's id, language and optional label, and builds a string-keyed map from them.
 */
package media.tessera.ottnativeplayer

internal data class TrackRecord(
  val id: String,
  val language: String,
  val label: String?,
) {
  fun toPayload(): Map<String, Any?> = buildMap {
    put("id", id)
    put("language", language)
    // A null label leaves out the "label" key instead of storing null.
    label?.let { put("label", it) }
  }
}
