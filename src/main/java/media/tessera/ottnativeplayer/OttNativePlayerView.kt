/*
 * Hosts a Media3 PlayerView used purely as a video surface inside an Expo view. Assigning player
 * moves this view's registration from the old NativePlayer to the new one and binds the new
 * player's engine to the surface. As a listener it forwards first-frame callbacks as an event,
 * keeps the screen awake while playing and restyles subtitles. Key and touch input are never
 * consumed, and every layout request also queues a manual measure and layout at the current
 * bounds.
 */
package media.tessera.ottnativeplayer

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView

import com.facebook.react.common.assets.ReactFontManager

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView

class OttNativePlayerView(context: Context, appContext: AppContext) :
  ExpoView(context, appContext), NativePlayerViewListener {

  /**
   * Fired with Unit each time the bound player reports its first rendered frame.
   */
  private val onFirstFrame by EventDispatcher<Unit>()

  var player: NativePlayer? = null
    set(value) {
      // Reassigning the same player is a no-op, so it is not removed and re-added.
      if (field === value) return
      // The previous player is unregistered first so it stops calling this listener.
      field?.removeView(this)
      field = value
      // A null player clears the surface.
      playerView.player = value?.engine
      value?.addView(this)
    }

  internal val playerView: PlayerView = PlayerView(context).apply {
    // Video surface only: no built-in controls, focus or input.
    useController = false
    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    setShutterBackgroundColor(Color.TRANSPARENT)
    setKeepContentOnPlayerReset(false)
    isFocusable = false
    isFocusableInTouchMode = false
    isClickable = false
    descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
  }

  // Measures and lays out this view again at its current size.
  private val layoutRunnable = Runnable {
    // EXACTLY specs at the current width and height re-lay children without changing this view's
    // own size.
    measure(
      View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
      View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
    )
    layout(left, top, right, bottom)
  }

  init {
    // The view itself never takes focus, input or accessibility focus.
    isFocusable = false
    isFocusableInTouchMode = false
    isClickable = false
    descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS

    addView(playerView, LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.MATCH_PARENT
    ))
    // Starts with default caption styling; nothing happens if the PlayerView has no subtitle view.
    applyStyle(null)
  }

  // "cover" zooms, "fill" stretches; "contain", null or any other value fits.
  fun setContentFit(fit: String?) {
    playerView.resizeMode = when (fit) {
      "cover" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
      "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
      else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
    }
  }

  override fun onRenderedFirstFrame() {
    onFirstFrame(Unit)
  }

  override fun onPlayingChanged(playing: Boolean) {
    // The screen stays awake only while playing; detach also clears this.
    keepScreenOn = playing
  }

  override fun onSubtitleStyle(style: SubtitleStyleSpec) = applyStyle(style)

  /** Un-binds the player from the native video surface — used when the view is destroyed. */
  internal fun detach() {
    // Going through the setter unregisters from the player and clears the surface binding.
    player = null
    keepScreenOn = false
  }

  /**
   * Applies [style] to the subtitle view.
   * A null [style] restores Media3's default caption styling and sizing.
   */
  private fun applyStyle(style: SubtitleStyleSpec?) {
    val subtitleView = playerView.subtitleView ?: return
    // Styling and sizes embedded in the media apply only when no custom style is set.
    subtitleView.setApplyEmbeddedStyles(style == null)
    subtitleView.setApplyEmbeddedFontSizes(style == null)
    if (style == null) {
      subtitleView.setUserDefaultStyle()
      subtitleView.setUserDefaultTextSize()
      return
    }
    // Window and edge are transparent or none, so only text and its background show; a null
    // typeface keeps the default.
    subtitleView.setStyle(
      CaptionStyleCompat(
        style.textColor,
        style.backgroundColor,
        Color.TRANSPARENT,
        CaptionStyleCompat.EDGE_TYPE_NONE,
        Color.TRANSPARENT,
        typeface(style.fontFamily)
      )
    )
    // A fraction of the view height, so 0.05 on a 1080-pixel-tall view gives text about 54 pixels
    // high.
    subtitleView.setFractionalTextSize(style.textSizeFraction)
  }

  /** Resolves [family] through React Native's font manager; null falls back to the default family. */
  private fun typeface(family: String?): Typeface? {
    if (family == null) return null
    return try {
      ReactFontManager.getInstance().getTypeface(family, Typeface.NORMAL, context.assets)
    } catch (e: RuntimeException) {
      // Any runtime failure resolving the font falls back to the default typeface.
      null
    }
  }

  override fun requestLayout() {
    super.requestLayout()
    // Every request posts another run of layoutRunnable, which executes on a later message-loop
    // turn.
    post(layoutRunnable)
  }

  /**
   * Returning false without calling super keeps key events from reaching children and reports them
   * unhandled.
   */
  override fun dispatchKeyEvent(event: KeyEvent?): Boolean = false

  /**
   * Touches are neither intercepted nor consumed, so they pass to views underneath.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

  override fun onTouchEvent(event: MotionEvent?): Boolean = false
}
