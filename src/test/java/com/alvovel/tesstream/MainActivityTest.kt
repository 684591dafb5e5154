/*
 * Drives MainActivity's key handling in television and non-television UI modes, recording each
 * onHWKeyEvent the app sends to JavaScript. Each test sets the mode first, then registers the
 * listener, then builds the activity, so the mode is already in place when the activity is
 * created.
 */
package com.alvovel.tesstream

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.view.KeyEvent
import com.facebook.react.bridge.WritableMap
import expo.modules.js.JsRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  /**
   * Holds the bodies of onHWKeyEvent device events in arrival order; an empty list means no key
   * reached JavaScript.
   */
  private val hwKeys = ArrayList<Map<String, Any?>>()

  private fun start(tv: Boolean): MainActivity {
    if (tv) {
      val modes = app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
      shadowOf(modes).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    }
    JsRuntime(app.reactHost).addDeviceEventListener("onHWKeyEvent") { hwKeys += (it as WritableMap).toHashMap() }
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
  }

  /**
   * Returns dispatchKeyEvent's result, which is true when the activity consumed the key.
   */
  private fun MainActivity.key(action: Int, code: Int) = dispatchKeyEvent(KeyEvent(action, code))

  @Test
  fun onTvDigitKeyUpsGoToJsAndMediaKeysAreConsumed() {
    val activity = start(tv = true)
    activity.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5)
    // A digit key-down sends nothing to JavaScript.
    assertEquals(0, hwKeys.size)
    activity.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NUMPAD_5)
    // The key-up of NUMPAD_5 is reported as digit5, with eventKeyAction 1, which is
    // KeyEvent.ACTION_UP.
    assertEquals(listOf(mapOf("eventType" to "digit5", "eventKeyAction" to 1)), hwKeys)
    assertTrue(activity.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
  }

  @Test
  fun offTvKeysStayNative() {
    val activity = start(tv = false)
    activity.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5)
    // Off television, digit key-ups are not forwarded, and media keys are left unconsumed.
    assertEquals(0, hwKeys.size)
    assertFalse(activity.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
  }

  @Test
  fun escapeActsAsBackWhichTakesTheDefaultPath() {
    val activity = start(tv = true)
    activity.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE)
    // The key-down of Escape alone does not finish the activity; its key-up does, as back would.
    assertFalse(activity.isFinishing)
    activity.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE)
    assertTrue(activity.isFinishing)
  }
}
