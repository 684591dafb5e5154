/*
 * Plain JUnit tests, run without Robolectric, that feed edge-case inputs to the player's pure
 * rules and check exact results. The rules cover audio focus, subtitle style, track ids, ad MIME
 * types, error codes, the period decoder choice and the tick loop. TimeTicker runs on a fake
 * TickScheduler that records each task with its delay, so the test runs ticks by hand.
 */
package media.tessera.ottnativeplayer

import android.media.AudioManager
import media.tessera.ottnativeplayer.AudioFocusPolicy.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pure rules the player's jobs rest on. */
class RulesTest {
  @Test
  fun audioFocus() {
    assertEquals(Action.PAUSE, AudioFocusPolicy.onFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, false))
    assertEquals(Action.NONE, AudioFocusPolicy.onFocusChange(AudioManager.AUDIOFOCUS_LOSS, true))
    assertEquals(Action.DUCK, AudioFocusPolicy.onFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, true))
    assertEquals(Action.NONE, AudioFocusPolicy.onFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, false))
    assertFalse(AudioFocusPolicy.interrupts(Action.PAUSE, false))
    assertFalse(AudioFocusPolicy.interrupts(Action.DUCK, true))
    // Volumes are expected to come back within 0 to 1: -0.2 gives 0, and 1.4 gives 0.5 under the
    // flags false, true.
    assertEquals(0f, AudioFocusPolicy.engineVolume(0.8f, true, true))
    assertEquals(0.5f, AudioFocusPolicy.engineVolume(1.4f, false, true))
    assertEquals(0f, AudioFocusPolicy.engineVolume(-0.2f, false, false))
    // A volume of 0 wants no focus, while 0.1 already does.
    assertFalse(AudioFocusPolicy.wantsFocus(true, false, 0f))
    assertTrue(AudioFocusPolicy.wantsFocus(true, false, 0.1f))
  }

  @Test
  fun subtitleStyle() {
    // An eight-digit value is read as RRGGBBAA, so the trailing 80 becomes the alpha byte of the
    // ARGB int 0x80FF0000, and surrounding spaces are trimmed.
    assertEquals(0x80FF0000.toInt(), SubtitleStyleSpec.parseColor(" #FF000080 "))
    assertEquals(0xFF00FF00.toInt(), SubtitleStyleSpec.parseColor("#00ff00"))
    // A missing #, a sign, five digits and non-hex digits each give null.
    listOf("00ff00", "#-12345", "#12345", "#GG0000").forEach { assertNull(it, SubtitleStyleSpec.parseColor(it)) }
    val fallback = SubtitleStyleSpec.of("red", "#zz", " ", Double.NaN)
    // Each bad input falls back: white, translucent black, null for the blank third value and
    // 0.0533 for NaN.
    assertEquals(SubtitleStyleSpec(SubtitleStyleSpec.WHITE, SubtitleStyleSpec.TRANSLUCENT_BLACK, null, 0.0533f), fallback)
    // The scale is clamped, so 10 gives 3 times and 0.1 gives half the 0.0533 base.
    assertEquals(0.0533f * 3, SubtitleStyleSpec.fractionFor(10.0), 1e-6f)
    assertEquals(0.0533f * 0.5f, SubtitleStyleSpec.fractionFor(0.1), 1e-6f)
  }

  @Test
  fun trackIds() {
    assertEquals(2 to 5, TrackIds.parse(TrackIds.of(2, 5)))
    // Three parts, an empty part, a negative index, a letter and the empty string all parse to
    // null.
    listOf("1:2:3", "1:", "-1:0", "a:1", "").forEach { assertNull(it, TrackIds.parse(it)) }
    // "und" becomes an empty language and a blank third argument becomes null.
    assertEquals(TrackRecord("0:1", "", null), TrackIds.record(0, 1, "und", " "))
    // The null third field is left out of the payload.
    assertEquals(mapOf("id" to "0:1", "language" to "fr"), TrackRecord("0:1", "fr", null).toPayload())
  }

  @Test
  fun adMedia() {
    // The URL's extension wins over the declared type: .m3u8 gives HLS despite video/mp4.
    assertEquals("application/x-mpegURL", AdMedia.mimeTypeOf("ad.m3u8", "video/mp4"))
    // With no extension, the declared HLS type is matched in any case and normalised to
    // application/x-mpegURL.
    assertEquals("application/x-mpegURL", AdMedia.mimeTypeOf("ad", "Application/vnd.Apple.MPEGURL"))
    // The query and fragment are dropped and the extension is matched in any case.
    assertEquals("video/mp4", AdMedia.mimeTypeOf("AD.MP4?v=1#t", null))
    // .mp4x is not .mp4, so the trimmed, lower-cased declared type is used.
    assertEquals("video/webm", AdMedia.mimeTypeOf("ad.mp4x", " Video/WebM "))
    // .m3u8 inside the query does not count, and .ts with an empty type gives null.
    assertNull(AdMedia.mimeTypeOf("ad.ts?x=.m3u8", ""))
  }

  @Test
  fun playbackErrors() {
    // Media3 codes: a timeout (1003) and a bad HTTP status (2004) are NETWORK, file not found
    // (2005) is SOURCE, and 1000 and 0 are UNKNOWN.
    val codes = listOf(1003, 2004, 2005, 3001, 4001, 6000, 7000, 1000, 0).map { PlaybackErrors.codeFor(it) }
    assertEquals(listOf("NETWORK", "NETWORK", "SOURCE", "SOURCE", "DECODER", "DRM", "DECODER", "UNKNOWN", "UNKNOWN"), codes)
    // An exception whose status and cause can be set after it is built, so the cause chain can be
    // made circular.
    class Status(val status: Int?, var next: Throwable? = null) : Exception() {
      override val cause get() = next
    }
    val statusOf = { e: Throwable -> (e as? Status)?.status }
    // The walk returns the first non-null status along the causes: the wrapper, then null, then
    // 404, so the deeper 500 is never reached.
    assertEquals(404, PlaybackErrors.httpStatus(RuntimeException(Status(null, Status(404, Status(500)))), statusOf))
    val a = Status(null)
    val b = Status(null, a)
    a.next = b
    // a and b cause each other, so the walk must stop and give null instead of looping forever.
    assertNull(PlaybackErrors.httpStatus(b, statusOf))
    assertEquals(ModuleError("AD_MEDIA", "module", 0, 403), PlaybackErrors.adMedia(403))
    // With no fourth value, the payload holds only code, domain and nativeCode.
    assertEquals(mapOf("code" to "DESTROYED", "domain" to "module", "nativeCode" to 0), PlaybackErrors.module("DESTROYED").toPayload())
  }

  @Test
  fun periodDecoderRule() {
    val rule = PeriodDecoderRule()
    rule.onStream(-1, 0)
    // The first streams give no new decoder: neither (-1, 0) nor the move to (-1, 3) does.
    assertFalse(rule.takeNewDecoder())
    rule.onStream(-1, 3)
    assertFalse(rule.takeNewDecoder())
    rule.onStream(0, 0)
    rule.onStream(0, 1)
    // Moving from (0, 0) to (0, 1) asks for a new decoder once; the next take gives false.
    assertTrue(rule.takeNewDecoder())
    assertFalse(rule.takeNewDecoder())
    rule.onStream(0, 1)
    // Repeating (0, 1) changes nothing, while the move to (-1, -1) asks again.
    assertFalse(rule.takeNewDecoder())
    rule.onStream(-1, -1)
    assertTrue(rule.takeNewDecoder())
  }

  @Test
  fun timeTicker() {
    val pending = ArrayList<Pair<Long, Runnable>>()
    val scheduler =
      object : TickScheduler {
        override fun schedule(delayMs: Long, task: Runnable) {
          pending += delayMs to task
        }

        override fun cancel(task: Runnable) {
          pending.removeAll { it.second === task }
        }
      }
    var ticks = 0
    lateinit var ticker: TimeTicker
    // The tick callback stops the ticker on its second tick.
    ticker = TimeTicker(scheduler, 100) { if (++ticks == 2) ticker.stop() }
    ticker.start()
    // A second start while running schedules nothing more, so one task with the 100 ms period is
    // pending.
    ticker.start()
    assertEquals(listOf(100L), pending.map { it.first })
    pending.removeAt(0).second.run()
    // Running a tick schedules the next one.
    assertEquals(1, pending.size)
    pending.removeAt(0).second.run()
    assertEquals(2, ticks)
    // Stopping from inside the tick leaves nothing scheduled.
    assertTrue(pending.isEmpty())
    assertFalse(ticker.running)
    ticker.start()
    // stop cancels the task that start has just queued.
    ticker.stop()
    assertTrue(pending.isEmpty())
  }
}
