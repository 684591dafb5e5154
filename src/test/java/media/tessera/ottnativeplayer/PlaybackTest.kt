/*
 * Tests playback through the OttNativePlayer module as the app's JavaScript calls it. It covers
 * load and its promise, duration and tracks, play, pause, seek, rate and end, track and height
 * selection, and audio focus. Each test gets a fresh App and player. native exposes the module's
 * NativePlayer so its engine's tracks, volume and play state can be checked directly.
 */
package media.tessera.ottnativeplayer

import android.content.Context
import android.media.AudioManager
import androidx.media3.common.C
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Playback through the module and the stand-in engine, as the app's JavaScript drives it. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
  private val app = App()
  private val player = app.player()
  private val native = player.native as NativePlayer

  /**
   * Lists the selected tracks of one type as group:track:height, numbering only groups of that
   * type from 0. Audio and text formats show -1 as their height.
   */
  private fun selected(type: Int) =
    native.engine.currentTracks.groups.filter { it.type == type }.flatMapIndexed { g, group ->
      (0 until group.length).filter { group.isTrackSelected(it) }.map { "$g:$it:${group.getTrackFormat(it).height}" }
    }

  @Test
  fun loadReportsThePlaylist() {
    assertNull(app.load(player, Media.MAIN).code)
    assertEquals(0.0, player.get("currentTime"))
    // Three 4 s segments give a 12 s duration.
    assertEquals(12.0, player.get("duration"))
    // Ids are group:track over all track groups, so the audio renditions are groups 1 and 2 and
    // the subtitle rendition is group 3.
    assertEquals(
      listOf(mapOf("id" to "1:0", "language" to "en", "label" to "English"), mapOf("id" to "2:0", "language" to "fr", "label" to "Francais")),
      player.call("audioTracks"),
    )
    assertEquals(listOf(mapOf("id" to "3:0", "language" to "en", "label" to "English CC")), player.call("textTracks"))
    // A live load reports duration -1.0.
    assertEquals(-1.0, app.load(player, Media.LIVE, live = true).let { player.get("duration") })
  }

  @Test
  fun failedAndSupersededLoadsReject() {
    // A missing playlist rejects the load with NETWORK and emits one error event carrying the 404
    // status.
    assertEquals("NETWORK", app.load(player, Media.MISSING).code)
    assertEquals(404, app.events.single { it.first == "error" }.second!!["httpStatus"])
    val older = player.callAsync("load", mapOf("uri" to Media.MAIN))
    val newer = player.callAsync("load", mapOf("uri" to Media.MAIN))
    app.idle()
    // Of two loads started before idling, the older rejects with SUPERSEDED and the newer
    // resolves.
    assertEquals("SUPERSEDED", older.code)
    assertTrue(newer.settled)
    assertNull(newer.code)
    val dropped = player.callAsync("load", mapOf("uri" to Media.MAIN))
    // Releasing the player rejects its pending load with DESTROYED, and a later play does not
    // start the engine.
    player.release()
    app.idle()
    assertEquals("DESTROYED", dropped.code)
    player.call("play")
    app.idle(1000)
    assertFalse(native.engine.isPlaying)
  }

  @Test
  fun playsPausesSeeksAndEnds() {
    val view = app.module.mountView()
    val frames = ArrayList<Any?>()
    view.addListener("onFirstFrame") { frames += it }
    view.setProp("player", player)
    app.load(player, Media.MAIN)
    // With the player set on a mounted view, onFirstFrame fires once during the load.
    assertEquals(1, frames.size)
    player.call("play")
    app.idle(1000)
    // The view keeps the screen on only while playing.
    assertTrue(view.view.keepScreenOn)
    assertEquals(1.0, player.get("currentTime"))
    // The latest event body carries the position and the duration.
    assertEquals(mapOf("currentTime" to 1.0, "duration" to 12.0), app.events.last().second)
    player.call("pause")
    app.idle(1000)
    assertFalse(view.view.keepScreenOn)
    assertEquals(1.0, player.get("currentTime"))
    player.call("seek", 10.5)
    app.idle()
    assertEquals(10.5, player.get("currentTime"))
    player.call("setRate", 2.0)
    player.call("play")
    // At rate 2.0, one second of idling covers 2 s of media, but only 1.5 s remains after the seek
    // to 10.5, so the position stops at the 12 s end.
    app.idle(1000)
    assertEquals(12.0, player.get("currentTime"))
    // Reaching the end turns playing off once and emits ended once.
    assertEquals(listOf(true, false, true, false), app.events.filter { it.first == "playingChange" }.map { it.second!!["isPlaying"] })
    assertEquals(1, app.names().count { it == "ended" })
    player.call("play")
    app.idle(1000)
    // Play after the end restarts from the beginning, still at rate 2.0, so one second reaches
    // about 2.0.
    assertEquals(2.0, player.get("currentTime") as Double, 0.5)
  }

  @Test
  fun tracksFollowSelections() {
    app.load(player, Media.MAIN)
    // After the load, the 720 variant is selected and no text track is.
    assertEquals(listOf("0:0:720"), selected(C.TRACK_TYPE_VIDEO))
    assertEquals(listOf<String>(), selected(C.TRACK_TYPE_TEXT))
    player.call("selectAudioTrack", "2:0")
    player.call("selectTextTrack", "3:0")
    // The French audio and the subtitle rendition are picked, and the 480 cap makes the 360
    // variant the one selected.
    player.call("setMaxHeight", 480.0)
    app.idle()
    assertEquals(listOf("1:0:-1"), selected(C.TRACK_TYPE_AUDIO))
    assertEquals(listOf("0:0:-1"), selected(C.TRACK_TYPE_TEXT))
    assertEquals(listOf("0:1:360"), selected(C.TRACK_TYPE_VIDEO))
    // Null clears the text selection and the height cap, which returns video to 720.
    player.call("selectTextTrack", null)
    player.call("setMaxHeight", null)
    app.idle()
    assertEquals(listOf<String>(), selected(C.TRACK_TYPE_TEXT))
    assertEquals(listOf("0:0:720"), selected(C.TRACK_TYPE_VIDEO))
  }

  @Test
  fun audioFocusFollowsPlayback() {
    app.load(player, Media.MAIN)
    player.call("play")
    app.idle()
    val audio = shadowOf(app.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
    val focus = audio.lastAudioFocusRequest.listener
    // A duckable transient loss halves the engine volume to 0.5.
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
    app.idle()
    assertEquals(0.5f, native.engine.volume)
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
    // After focus is regained, setVolume sets the engine volume directly.
    player.call("setVolume", 0.4)
    app.idle()
    assertEquals(0.4f, native.engine.volume)
    player.call("setMuted", true)
    app.idle()
    // Muting sets the volume to 0 and abandons audio focus.
    assertEquals(0f, native.engine.volume)
    assertNotNull(audio.lastAbandonedAudioFocusRequest)
    player.call("setMuted", false)
    app.idle()
    // A full loss clears play-when-ready and emits interrupted before playingChange.
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
    app.idle()
    assertFalse(native.engine.playWhenReady)
    assertEquals(listOf("interrupted", "playingChange"), app.names().filter { it == "interrupted" || it == "playingChange" }.takeLast(2))
  }
}
