/*
 * Feeds AdEventTracker a scripted sequence of progress, observe, firstFrame, skip and failed calls
 * and checks which ad events come out, in what order and with what bodies. The schedule has two
 * breaks: b at 5 s with two ads, and c at 9 s with one ad. Repeated calls check that each edge is
 * reported only once.
 */
package media.tessera.ottnativeplayer

import androidx.media3.common.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdEventTrackerTest {
  private val events = ArrayList<Pair<String, Map<String, Any?>?>>()
  private val schedule =
    CsaiSchedule("ads", { MediaItem.Builder().build() }).apply {
      schedule(listOf(AdBreakSpec("b", 5.0, List(2) { AdSpec("a.mp4") }), AdBreakSpec("c", 9.0, listOf(AdSpec("c.mp4")))))
    }
  /**
   * The tracker reads the schedule through a function and reports each event as a name and body,
   * which are appended to events.
   */
  private val tracker = AdEventTracker({ schedule }, { name, body -> events += name to body })
  private val error = PlaybackErrors.adMedia(404)

  private fun names() = events.map { it.first }

  @Test
  fun breakAndAdEdges() {
    // Progress before any ad has started emits nothing. Each duplicated observe or firstFrame call
    // below adds at most one event, as the expected list shows.
    tracker.progress(1.0, 2.0)
    tracker.observe(true, 1, 0)
    tracker.observe(true, 1, 0)
    tracker.progress(1.0, 2.0)
    // firstFrame starts the ad, and its argument becomes durationSec, which is 2.0 in the adStart
    // body.
    tracker.firstFrame(2.0)
    tracker.firstFrame(2.0)
    tracker.progress(1.0, 2.0)
    tracker.observe(true, 1, 1)
    tracker.firstFrame(3.0)
    // The first skip ends the playing ad with skipped true. A second skip finds nothing to skip
    // and returns false.
    assertTrue(tracker.skip())
    assertFalse(tracker.skip())
    tracker.observe(false, -1, -1)
    assertEquals(listOf("adBreakStart", "adStart", "adProgress", "adEnd", "adStart", "adEnd", "adBreakEnd"), names())
    assertEquals(mapOf("breakId" to "b", "adIndex" to 0, "podSize" to 2, "durationSec" to 2.0), events[1].second)
    assertEquals(mapOf("breakId" to "b", "adIndex" to 1, "skipped" to true), events[5].second)
  }

  @Test
  fun failuresOnAndOffScreen() {
    tracker.observe(true, 1, 0)
    assertTrue(tracker.failed(1, 0, error))
    // Reporting a failure for the same ad a second time returns false and emits nothing more. The
    // expected list shows adEnd following the adError for that ad.
    assertFalse(tracker.failed(1, 0, error))
    tracker.observe(true, 1, 1)
    tracker.observe(false, -1, -1)
    assertEquals(listOf("adBreakStart", "adError", "adEnd", "adBreakEnd"), names())
    assertEquals(mapOf("breakId" to "b", "adIndex" to 0, "error" to error.toPayload()), events[1].second)
    // The only ad of a break that never showed: its failure closes the break.
    events.clear()
    assertTrue(tracker.failed(2, 0, error))
    assertEquals(listOf("adError", "adBreakEnd"), names())
  }
}
