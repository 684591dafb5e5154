package media.tessera.ottnativeplayer

import android.media.AudioManager

/**
 * The part of managed audio focus that is decision-making rather than the OS call: which focus
 * change asks for what, whether a change must really move the transport, and how focus folds
 * into the effective engine volume.
 */
object AudioFocusPolicy {
  /**
   * What the player should do for a focus change while it wants the device.
   *
   * A focus LOSS pauses (or ducks, when ducking is allowed). A focus GAIN is only a volume
   * restore: it never auto-resumes a pause.
   */
  enum class Action { PAUSE, DUCK, RESTORE_VOLUME, NONE }

  fun onFocusChange(focusChange: Int, muted: Boolean): Action = when (focusChange) {
    // Only these two losses can pause; the ducking loss always ducks, even when muted.
    AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
      // A muted player has focus released (see [wantsFocus]) and never plays, so a loss should
      // not tell the host it paused something that was not playing.
      if (muted) Action.NONE else Action.PAUSE
    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> Action.DUCK
    AudioManager.AUDIOFOCUS_GAIN -> Action.RESTORE_VOLUME
    else -> Action.NONE
  }

  /**
   * True when an action should report a pause: the action is [Action.PAUSE] AND the player
   * wanted to play.
   */
  fun interrupts(action: Action, playWhenReady: Boolean): Boolean =
    action == Action.PAUSE && playWhenReady

  /** The volume the engine is actually set to: mute wins, then the 0.5 duck factor. */
  fun engineVolume(volume: Float, muted: Boolean, ducked: Boolean): Float = when {
    muted -> 0f
    // The volume is clamped before ducking. For example 0.6 gives 0.3, and 1.4 clamps to 1 and
    // gives 0.5.
    ducked -> volume.coerceIn(0f, 1f) * 0.5f
    else -> volume.coerceIn(0f, 1f)
  }

  /**
   * Whether the player holds the focus lock: only while it is playing SOUND. A muted or silent
   * player releases focus.
   */
  fun wantsFocus(playing: Boolean, muted: Boolean, volume: Float): Boolean =
    playing && !muted && volume > 0f
}
