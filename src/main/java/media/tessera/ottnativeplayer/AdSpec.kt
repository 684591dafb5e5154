package media.tessera.ottnativeplayer

/** A single ad: its media URI and optional MIME type. */
data class AdSpec(
  val uri: String,
  val mimeType: String? = null,
)
