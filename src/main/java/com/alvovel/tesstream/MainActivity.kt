package com.alvovel.tesstream

import android.app.UiModeManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.Arguments
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {
  private var isTv = false

  override fun onCreate(savedInstanceState: Bundle?) {
    // Check if the device is an Android TV device
    val uiModeManager = getSystemService(UI_MODE_SERVICE) as UiModeManager
    // Set before super.onCreate so the TV checks in dispatchKeyEvent see the right value from the
    // first key.
    isTv = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
      // Register the activity with the SplashScreenManager
    SplashScreenManager.registerOnActivity(this)
    // Saved state is not passed on, so a recreated activity starts without restoring native view
    // state.
    super.onCreate(null)
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
      // Down and up events are both rewritten, keeping timing, action, repeat, flags and source,
      // so back handling sees a matching BACK pair.
      if (event.keyCode == KeyEvent.KEYCODE_ESCAPE) {
          // Remap ESCAPE to BACK
          val mappedEvent: KeyEvent = KeyEvent(
              event.getDownTime(), event.getEventTime(),
              event.getAction(), KeyEvent.KEYCODE_BACK, event.getRepeatCount(),
              event.getMetaState(),  /* deviceId */event.getDeviceId(), event.getScanCode(), event.getFlags(),
              event.getSource()
          )
          return super.dispatchKeyEvent(mappedEvent)
      }
      // Check if the device is an Android TV device
      if (this.isTv) {
          var digit: Int = -1
          if (event.keyCode >= KeyEvent.KEYCODE_0 && event.keyCode <= KeyEvent.KEYCODE_9) {
              digit = event.keyCode - KeyEvent.KEYCODE_0
          } else if (event.keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && event.keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
              digit = event.keyCode - KeyEvent.KEYCODE_NUMPAD_0
          }

          // Only the key-up reaches JS, so one press sends one digit event and held-key repeats
          // send nothing; the key still goes through normal dispatch below.
          if (digit >= 0 && event.getAction() == KeyEvent.ACTION_UP) {
              try {
                  val params = Arguments.createMap()
                  params.putString("eventType", "digit$digit")
                  params.putInt("eventKeyAction", KeyEvent.ACTION_UP)
                  // Nothing is sent while no React context exists, and any emit failure is
                  // swallowed so it never breaks key dispatch.
                  val reactContext = reactActivityDelegate.getCurrentReactContext()
                  if (reactContext != null) {
                      reactContext.emitDeviceEvent("onHWKeyEvent", params)
                  }
              } catch (e: Exception) {
              }
          }
      }
      if (this.isTv) {
          val keyCode: Int = event.getKeyCode()
          if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
              // Consume these keys from being handled twice
              super.dispatchKeyEvent(event)
              // True is returned whatever super returned, so nothing further up handles these
              // media keys again.
              return true
          }
      }
      return super.dispatchKeyEvent(event)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled)
            {})
  }

  /**
   * Align the back button behavior with Android S
   * where moving root activities to background instead of finishing activities.
   */
  override fun invokeDefaultOnBackPressed() {
          // SDK R and earlier. moveTaskToBack(false) moves only a task-root activity and returns
          // false otherwise.
          if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
              if (!moveTaskToBack(false)) {
                  // For non-root activities, use the default implementation to finish them.
                  super.invokeDefaultOnBackPressed()
              }
              return
          }

          // Use the default back button implementation on Android S and later.
          super.invokeDefaultOnBackPressed()
      }
}
