/*
 * Exercises CsaiSchedule without a player. It covers how breaks are ordered into ad groups, when
 * breaks without ads fall due, how drop and seek skip breaks, and how ad states settle. The third
 * constructor argument counts change notifications in changes.
 */
package media.tessera.ottnativeplayer

import androidx.media3.common.AdPlaybackState.Companion.AD_STATE_AVAILABLE
import androidx.media3.common.AdPlaybackState.Companion.AD_STATE_ERROR
import androidx.media3.common.AdPlaybackState.Companion.AD_STATE_PLAYED
import androidx.media3.common.AdPlaybackState.Companion.AD_STATE_SKIPPED
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CsaiScheduleTest {
  private var changes = 0
  private val schedule = CsaiSchedule("ads", { MediaItem.Builder().build() }) { changes++ }

  private fun ad() = listOf(AdSpec("a.mp4"))

  private fun brk(id: String, timeSec: Double, ads: List<AdSpec> = emptyList()) = AdBreakSpec(id, timeSec, ads)

  @Test
  fun placesBreaksInTimeOrderAndRefusesWhatCannotBeAppended() {
    // Breaks are sorted by time, with -1.0 placed last as a post-roll. One schedule call that
    // changes the state notifies once.
    assertTrue(schedule.schedule(listOf(brk("post", -1.0), brk("m20", 20.0), brk("m5", 5.0), brk("pre", 0.0))))
    assertEquals(1, changes)
    assertEquals(listOf("pre", "m5", "m20", "post"), (0 until schedule.groupCount).map { schedule.idOf(it) })
    // The post-roll group's time is C.TIME_END_OF_SOURCE.
    assertEquals(C.TIME_END_OF_SOURCE, schedule.state.getAdGroup(3).timeUs)
    // Once groups exist, none of these three is placed, not even pre2 at 0.4 µs. The call returns
    // false and their ids are listed in refused.
    assertFalse(schedule.schedule(listOf(brk("pre2", 0.0000004), brk("m3", 3.0), brk("m30", 30.0))))
    assertEquals(listOf("pre2", "m3", "m30"), schedule.refused)
    // A known id gains ads once.
    assertTrue(schedule.schedule(listOf(brk("m5", 5.0, ad()))))
    // Giving m5 ads a second time is refused, so its pod keeps the one ad given first.
    assertFalse(schedule.schedule(listOf(brk("m5", 5.0, ad() + ad()))))
    assertEquals(1, schedule.podSize(1))
  }

  @Test
  fun breaksFallDueOnceAndOnlyWithoutAds() {
    schedule.schedule(listOf(brk("pre", 0.0), brk("m30", 30.0), brk("post", -1.0), brk("given", 40.0, ad())))
    // due takes microseconds. A break without ads falls due 250 000 µs before its time, so m30 is
    // due from 29 750 000. A break with ads, like given, never appears.
    assertEquals(listOf("pre"), schedule.due(0, C.TIME_UNSET))
    assertEquals(listOf<String>(), schedule.due(29_749_999, C.TIME_UNSET))
    assertEquals(listOf("m30"), schedule.due(29_750_000, C.TIME_UNSET))
    // With C.TIME_UNSET as duration the post-roll never falls due. With 60 000 000 it falls due
    // from 59 500 000, which is 0.5 s before the end.
    assertEquals(listOf<String>(), schedule.due(59_900_000, C.TIME_UNSET))
    assertEquals(listOf<String>(), schedule.due(59_499_999, 60_000_000))
    assertEquals(listOf("post"), schedule.due(59_500_000, 60_000_000))
    // Each break is reported once, so asking again returns nothing.
    assertEquals(listOf<String>(), schedule.due(60_000_000, 60_000_000))
  }

  @Test
  fun dropAndSeekSkipBreaksThatAreNotOver() {
    schedule.schedule(listOf(brk("pre", 0.0, ad()), brk("m5", 5.0, ad()), brk("m10", 10.0, ad()), brk("m20", 20.0), brk("post", -1.0, ad())))
    // drop succeeds once per id and fails for an unknown id. It also fails for m5 once that
    // break's only ad has played.
    assertTrue(schedule.drop("m10"))
    assertFalse(schedule.drop("m10"))
    assertFalse(schedule.drop("nope"))
    schedule.adPlayed(1, 0)
    assertFalse(schedule.drop("m5"))
    // m5 is over and m10 dropped; m20 sits exactly at the target and stays; pre- and post-roll are left alone.
    assertEquals(listOf<String>(), schedule.onSeek(20_000_000))
    // A target 1 µs past 20 s skips m20, returns its id and marks group 3 over.
    assertEquals(listOf("m20"), schedule.onSeek(20_000_001))
    assertTrue(schedule.isOver(3))
    assertFalse(schedule.isOver(0))
    assertFalse(schedule.isOver(4))
    // The dropped m10's ad now reads as skipped.
    assertEquals(AD_STATE_SKIPPED, schedule.adState(2, 0))
  }

  @Test
  fun adStatesAreFinal() {
    schedule.schedule(listOf(brk("m5", 5.0, ad() + ad() + ad())))
    assertEquals(AD_STATE_AVAILABLE, schedule.adState(1, 0))
    // Each ad's state is set once; a later change returns false. An index past the pod, such as 3
    // in a pod of three, also returns false.
    assertTrue(schedule.adPlayed(1, 0))
    assertFalse(schedule.adSkipped(1, 0))
    assertTrue(schedule.adSkipped(1, 1))
    assertFalse(schedule.adFailed(1, 3))
    // A group is over only when every ad in it has a final state.
    assertFalse(schedule.isOver(1))
    assertTrue(schedule.adFailed(1, 2))
    assertEquals(listOf(AD_STATE_PLAYED, AD_STATE_SKIPPED, AD_STATE_ERROR), (0..2).map { schedule.adState(1, it) })
    assertTrue(schedule.isOver(1))
  }
}
