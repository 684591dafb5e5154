package media.tessera.ottnativeplayer

/** A single ad break. */
data class AdBreakSpec(
  val id: String,
  /** Seconds. */
  val timeSec: Double,
  val ads: List<AdSpec> = emptyList(),
)
