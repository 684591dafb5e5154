/*
 * Stand-in for Media3's UI views (androidx.media3.ui): PlayerView, a FrameLayout that holds its
 * player, resize mode and shutter settings with a SubtitleView child; SubtitleView, which keeps the
 * caption style, embedded-style flags and text size it is given; AspectRatioFrameLayout's resize
 * modes; CaptionStyleCompat's six values. Nothing is drawn.
 */
package androidx.media3.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.widget.FrameLayout
import androidx.media3.common.Player

class PlayerView(context: Context) : FrameLayout(context) {
  var player: Player? = null
  var useController = true
  var resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
  var shutterColor = Color.BLACK
    private set
  var keepsContentOnPlayerReset = false
    private set
  val subtitleView: SubtitleView? = SubtitleView(context).also { addView(it) }

  fun setShutterBackgroundColor(color: Int) {
    shutterColor = color
  }

  fun setKeepContentOnPlayerReset(keepContentOnPlayerReset: Boolean) {
    keepsContentOnPlayerReset = keepContentOnPlayerReset
  }
}

class SubtitleView(context: Context) : FrameLayout(context) {
  var captionStyle = CaptionStyleCompat.DEFAULT
    private set
  var appliesEmbeddedStyles = true
    private set
  var appliesEmbeddedFontSizes = true
    private set

  /** Text size as a fraction of the view's height. */
  var textSizeFraction = DEFAULT_TEXT_SIZE_FRACTION
    private set

  fun setStyle(style: CaptionStyleCompat) {
    captionStyle = style
  }

  fun setApplyEmbeddedStyles(applyEmbeddedStyles: Boolean) {
    appliesEmbeddedStyles = applyEmbeddedStyles
  }

  fun setApplyEmbeddedFontSizes(applyEmbeddedFontSizes: Boolean) {
    appliesEmbeddedFontSizes = applyEmbeddedFontSizes
  }

  /** The user's caption style; the stand-in has no caption settings, so the default. */
  fun setUserDefaultStyle() = setStyle(CaptionStyleCompat.DEFAULT)

  fun setUserDefaultTextSize() = setFractionalTextSize(DEFAULT_TEXT_SIZE_FRACTION)

  fun setFractionalTextSize(fractionOfHeight: Float) {
    textSizeFraction = fractionOfHeight
  }

  companion object {
    const val DEFAULT_TEXT_SIZE_FRACTION = 0.0533f
  }
}

class AspectRatioFrameLayout(context: Context) : FrameLayout(context) {
  companion object {
    const val RESIZE_MODE_FIT = 0
    const val RESIZE_MODE_FIXED_WIDTH = 1
    const val RESIZE_MODE_FIXED_HEIGHT = 2
    const val RESIZE_MODE_FILL = 3
    const val RESIZE_MODE_ZOOM = 4
  }
}

class CaptionStyleCompat(
  val foregroundColor: Int,
  val backgroundColor: Int,
  val windowColor: Int,
  val edgeType: Int,
  val edgeColor: Int,
  val typeface: Typeface?,
) {
  companion object {
    const val EDGE_TYPE_NONE = 0
    val DEFAULT = CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT, EDGE_TYPE_NONE, Color.WHITE, null)
  }
}
