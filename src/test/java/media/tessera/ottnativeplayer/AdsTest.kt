/*
 * Plays client-side ad breaks through the OttNativePlayer module under Robolectric, using the
 * harness's local media server, and checks the ad events and positions the player reports. Each
 * test loads the 12 s main stream, schedules breaks with scheduleAdBreaks, and then advances the
 * main looper so playback runs.
 */
package media.tessera.ottnativeplayer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Client-side ads through the module and the stand-in engine. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
  private val app = App()
  private val player = app.player()

  private fun ads(vararg uris: String) = uris.map { mapOf("uri" to it) }

  /**
   * Keeps only events whose names start with "ad" and collapses consecutive repeats. For example,
   * adStart, adProgress, adProgress, adEnd becomes adStart, adProgress, adEnd.
   */
  private fun adEvents() = app.names().filter { it.startsWith("ad") }.fold(listOf<String>()) { acc, name -> if (acc.lastOrNull() == name) acc else acc + name }

  @Test
  fun midRollAskedForWhenDuePlaysBothAdsThenContent() {
    app.load(player, Media.MAIN)
    player.call("scheduleAdBreaks", listOf(mapOf("id" to "mid", "timeSec" to 5.0)))
    // A break scheduled without ads raises adBreakDue. The listener answers by scheduling the same
    // id again with two ads, and the break then plays them.
    player.addListener("adBreakDue") {
      player.call("scheduleAdBreaks", listOf(mapOf("id" to "mid", "timeSec" to 5.0, "ads" to ads(Media.AD, Media.AD))))
    }
    player.call("play")
    app.idle(4900)
    // At 4.9 s only adBreakDue has fired, ahead of the break at 5 s.
    assertEquals(listOf("adBreakDue"), adEvents())
    app.idle(4100)
    assertEquals(
      listOf("adBreakDue", "adBreakStart", "adStart", "adProgress", "adEnd", "adStart", "adProgress", "adEnd", "adBreakEnd"),
      adEvents(),
    )
    assertEquals(mapOf("breakId" to "mid", "adIndex" to 1, "skipped" to false), app.events.last { it.first == "adEnd" }.second)
    // Each ad lasts 2 s, so 9 s of idling covers 5 s of content plus 4 s of ads, leaving content
    // near 5.0.
    assertEquals(5.0, player.get("currentTime") as Double, 0.3)
    val reuse = ShadowLog.getLogsForTag("StandInEngine").map { it.msg }
    assertTrue(reuse.first(), reuse.first().contains("NO (discard reasons: APP_OVERRIDE)"))
  }

  @Test
  fun skippedAndFailingAds() {
    app.load(player, Media.MAIN)
    player.call("scheduleAdBreaks", listOf(mapOf("id" to "b", "timeSec" to 1.0, "ads" to ads(Media.AD, Media.MISSING))))
    player.call("play")
    app.idle(1500)
    // Skipping at 1.5 s ends the first ad as skipped. The second ad's URI answers 404, which
    // surfaces as adError with httpStatus 404.
    player.call("skipAd")
    app.idle(500)
    assertEquals(listOf("adBreakStart", "adStart", "adProgress", "adEnd", "adError", "adBreakEnd"), adEvents())
    assertEquals(true, app.events.single { it.first == "adEnd" }.second!!["skipped"])
    assertEquals(404, (app.events.single { it.first == "adError" }.second!!["error"] as Map<*, *>)["httpStatus"])
  }

  @Test
  fun droppedAndSeekedPastBreaksDoNotPlay() {
    app.load(player, Media.MAIN)
    player.call(
      "scheduleAdBreaks",
      listOf(mapOf("id" to "a", "timeSec" to 2.0, "ads" to ads(Media.AD)), mapOf("id" to "b", "timeSec" to 6.0, "ads" to ads(Media.AD))),
    )
    // Break a is dropped before play, and the seek from about 3 s to 8 s passes b at 6 s. Neither
    // break plays, and content still ends exactly once.
    player.call("dropAdBreak", "a")
    player.call("play")
    app.idle(3000)
    player.call("seek", 8.0)
    app.idle(5000)
    assertEquals(listOf<String>(), adEvents())
    assertEquals(1, app.names().count { it == "ended" })
  }
}
