/*
 * Robolectric tests that reach the player module the way the app's JavaScript does, through the
 * Expo host, with App setting up the started app and its activity. They check that a player can't
 * be constructed before App exists, that a load settles with a duration or an error code, that the
 * view's player prop binds and unbinds the engine and applies fit and subtitle style, and that
 * pausing the activity stops a playing player.
 */
package media.tessera.ottnativeplayer

import androidx.media3.ui.AspectRatioFrameLayout
import com.alvovel.tesstream.MainApplication
import expo.modules.js.JsRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The module as the app's JavaScript reaches it through the Expo host. */
@RunWith(RobolectricTestRunner::class)
class PlayerModuleTest {
  @Test
  fun playerNeedsTheStartedApp() {
    val application = RuntimeEnvironment.getApplication() as MainApplication
    val module = JsRuntime(application.reactHost).requireNativeModule("OttNativePlayer")
    // Before any App is made, constructing NativePlayer through the module is expected to throw
    // IllegalStateException.
    assertThrows(IllegalStateException::class.java) { module.construct("NativePlayer") }
    val app = App()
    assertTrue(app.player().native is NativePlayer)
  }

  @Test
  fun loadTakesASourceRecordAndSettles() {
    val app = App()
    val player = app.player()
    val loaded = app.load(player, Media.MAIN)
    assertTrue(loaded.settled)
    assertNull(loaded.code)
    assertEquals(12.0, player.get("duration"))
    // Port 1 on loopback is expected to refuse the connection, so this load settles with the
    // NETWORK code instead of a duration.
    val unreachable = app.load(player, "http://127.0.0.1:1/none.m3u8")
    assertEquals("NETWORK", unreachable.code)
  }

  @Test
  fun viewPropBindsThePlayerUntilUnmounted() {
    val app = App()
    val player = app.player()
    val mounted = app.module.mountView()
    val view = mounted.view as OttNativePlayerView
    mounted.setProp("player", player)
    assertSame((player.native as NativePlayer).engine, view.playerView.player)
    mounted.setProp("contentFit", "cover")
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.playerView.resizeMode)
    // "stretch" is expected to map to RESIZE_MODE_FIT, not to RESIZE_MODE_FILL.
    mounted.setProp("contentFit", "stretch")
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.playerView.resizeMode)
    player.call("setSubtitleStyle", mapOf("textColor" to "#ff0000", "scale" to 2))
    app.idle()
    val subtitles = view.playerView.subtitleView!!
    // Six hex digits carry no alpha, so #ff0000 becomes opaque red, 0xFFFF0000.
    assertEquals(0xFFFF0000.toInt(), subtitles.captionStyle.foregroundColor)
    // No background was given, so the translucent black default is expected.
    assertEquals(SubtitleStyleSpec.TRANSLUCENT_BLACK, subtitles.captionStyle.backgroundColor)
    // A scale of 2 doubles the 0.0533 base fraction: 0.0533 × 2 = 0.1066.
    assertEquals(0.1066f, subtitles.textSizeFraction, 1e-6f)
    assertFalse(subtitles.appliesEmbeddedStyles)
    player.call("setSubtitleStyle", mapOf("size" to "large"))
    app.idle()
    // "large" gives 0.0533 × 1.5 = 0.07995, and it replaces the earlier scale of 2.
    assertEquals(0.07995f, subtitles.textSizeFraction, 1e-6f)
    mounted.unmount()
    // After unmounting, the PlayerView no longer holds the engine.
    assertNull(view.playerView.player)
  }

  @Test
  fun backgroundingPausesPlayingPlayers() {
    val app = App()
    val player = app.player()
    app.load(player, Media.MAIN)
    player.call("play")
    app.idle(500)
    app.activity.pause()
    app.idle()
    assertFalse((player.native as NativePlayer).engine.isPlaying)
    // The most recent playingChange event must carry isPlaying false, not just the engine state.
    assertEquals(false, app.events.last { it.first == "playingChange" }.second!!["isPlaying"])
  }
}
