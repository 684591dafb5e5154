/* Stand-in for Media3's C constants (androidx.media3.common), written for this project: only the values it uses. */
package androidx.media3.common

object C {
  /** A time that is not set. */
  const val TIME_UNSET = Long.MIN_VALUE + 1

  /** The end of the source: a post-roll's ad group time. */
  const val TIME_END_OF_SOURCE = Long.MIN_VALUE
  const val LENGTH_UNSET = -1
  const val INDEX_UNSET = -1

  const val TRACK_TYPE_AUDIO = 1
  const val TRACK_TYPE_VIDEO = 2
  const val TRACK_TYPE_TEXT = 3

  const val USAGE_MEDIA = 1
  const val AUDIO_CONTENT_TYPE_MOVIE = 3
}
