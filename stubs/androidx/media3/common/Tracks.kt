/*
 * Stand-in for Media3's track types (androidx.media3.common): Format, TrackGroup, Tracks,
 * TrackSelectionOverride and TrackSelectionParameters, with the members the project calls.
 */
package androidx.media3.common

class Format(
  val id: String? = null,
  val sampleMimeType: String? = null,
  val width: Int = NO_VALUE,
  val height: Int = NO_VALUE,
  val language: String? = null,
  val label: String? = null,
) {
  companion object {
    const val NO_VALUE = -1
  }
}

/** Tracks of one type that the engine can switch between. Compared by identity. */
class TrackGroup(val type: Int, private val formats: List<Format>) {
  val length: Int get() = formats.size

  fun getFormat(index: Int) = formats[index]
}

class Tracks(val groups: List<Group>) {
  class Group(val mediaTrackGroup: TrackGroup, private val selected: BooleanArray) {
    val length: Int get() = mediaTrackGroup.length
    val type: Int get() = mediaTrackGroup.type

    /** The stand-in engine plays every track it lists. */
    fun isTrackSupported(trackIndex: Int) = true

    fun getTrackFormat(trackIndex: Int) = mediaTrackGroup.getFormat(trackIndex)

    fun isTrackSelected(trackIndex: Int) = selected[trackIndex]
  }

  companion object {
    val EMPTY = Tracks(emptyList())
  }
}

class TrackSelectionOverride(val mediaTrackGroup: TrackGroup, trackIndex: Int) {
  val trackIndices: List<Int> = listOf(trackIndex)
  val type: Int get() = mediaTrackGroup.type
}

class TrackSelectionParameters private constructor(
  val overrides: Map<TrackGroup, TrackSelectionOverride>,
  val disabledTrackTypes: Set<Int>,
  val maxVideoWidth: Int,
  val maxVideoHeight: Int,
) {
  fun buildUpon() = Builder(this)

  class Builder internal constructor(from: TrackSelectionParameters) {
    // Override keys are matched by TrackGroup identity in this stub, whereas Media3's TrackGroup
    // is equal by id and formats, so there an equal but distinct group finds the same override.
    private val overrides = LinkedHashMap(from.overrides)
    private val disabled = HashSet(from.disabledTrackTypes)
    private var maxWidth = from.maxVideoWidth
    private var maxHeight = from.maxVideoHeight

    fun clearOverridesOfType(type: Int) = apply { overrides.values.removeAll { it.type == type } }

    /** Replaces any override of the same type. */
    fun setOverrideForType(override: TrackSelectionOverride) =
      clearOverridesOfType(override.type).apply { overrides[override.mediaTrackGroup] = override }

    fun setTrackTypeDisabled(trackType: Int, disabled: Boolean) =
      apply { if (disabled) this.disabled.add(trackType) else this.disabled.remove(trackType) }

    fun setMaxVideoSize(maxVideoWidth: Int, maxVideoHeight: Int) =
      apply {
        maxWidth = maxVideoWidth
        maxHeight = maxVideoHeight
      }

    fun clearVideoSizeConstraints() = setMaxVideoSize(Int.MAX_VALUE, Int.MAX_VALUE)

    fun build() = TrackSelectionParameters(overrides.toMap(), disabled.toSet(), maxWidth, maxHeight)
  }

  companion object {
    val DEFAULT = TrackSelectionParameters(emptyMap(), emptySet(), Int.MAX_VALUE, Int.MAX_VALUE)
  }
}
