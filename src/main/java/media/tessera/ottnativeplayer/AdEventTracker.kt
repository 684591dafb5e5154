package media.tessera.ottnativeplayer

import media.tessera.ottnativeplayer.AdEventNames.AD_END
import media.tessera.ottnativeplayer.AdEventNames.AD_ERROR
import media.tessera.ottnativeplayer.AdEventNames.AD_PROGRESS
import media.tessera.ottnativeplayer.AdEventNames.AD_START
import media.tessera.ottnativeplayer.AdEventNames.BREAK_END
import media.tessera.ottnativeplayer.AdEventNames.BREAK_START

/**
 * Edge-detects ad activity off the player's ad state and emits the CSAI event stream for the
 * current [CsaiSchedule]: `adBreakStart` when a break begins, `adStart` at the first frame of an
 * ad, `adProgress` while it plays, `adEnd` / `adBreakEnd` when an ad or its break is left, and
 * `adError` for failed ads. The schedule is the single source of real break ids.
 *
 * No ExoPlayer dependency. Not thread-safe.
 */
internal class AdEventTracker(
  private val schedule: () -> CsaiSchedule?,
  private val sink: EventSink,
) {
  /**
   * -1 means no ad on screen. activeBreak is the group whose break start was sent and whose break
   * end was not.
   */
  private var group = -1
  private var index = -1
  private var startSent = false
  private var endSent = false
  private var activeBreak = -1

  /** True while an ad is on screen. */
  val inAd: Boolean get() = group >= 0

  /** Clears all ad state, including the open break. */
  fun reset() {
    group = -1
    index = -1
    startSent = false
    endSent = false
    activeBreak = -1
  }

  /**
   * Reconcile with real player state. [adGroup]/[adIndex] are only meaningful when [playingAd].
   */
  fun observe(playingAd: Boolean, adGroup: Int, adIndex: Int) {
    // Without a schedule nothing is tracked or emitted, and the state stays as it was.
    val schedule = this.schedule() ?: return
    val nextGroup = if (playingAd) adGroup else -1
    val nextIndex = if (playingAd) adIndex else -1
    // Repeat reports of the same ad do nothing, so startSent and endSent survive between ticks.
    if (nextGroup == group && nextIndex == index) return

    if (group >= 0) {
      // The previous ad left the screen. Finalize it if it has not ended yet.
      if (!endSent && schedule.adPlayed(group, index)) {
        // Sent only when no skip or failure already ended the ad and the schedule accepts it as
        // played.
        emitAd(AD_END, schedule, group, index, mapOf("skipped" to false))
      }
      // Close the break only when playback leaves its group, not when moving to the next ad in it.
      if (nextGroup != group && activeBreak == group) {
        // A dropped break gets no end event but is still cleared below.
        if (!schedule.isDropped(group)) emitBreak(BREAK_END, schedule, group)
        activeBreak = -1
      }
    }
    group = nextGroup
    index = nextIndex
    startSent = false
    endSent = false
    // Entering a new group opens its break; moving between ads of the same open break does not
    // restart it.
    if (nextGroup >= 0 && activeBreak != nextGroup) {
      activeBreak = nextGroup
      emitBreak(BREAK_START, schedule, nextGroup)
    }
  }

  /** First frame displayed: the ad starts now. */
  fun firstFrame(durationSec: Double) {
    val schedule = this.schedule() ?: return
    // The start event is sent at most once per ad and never after the ad has ended.
    if (group < 0 || startSent || endSent) return
    startSent = true
    emitAd(AD_START, schedule, group, index,
      mapOf("podSize" to schedule.podSize(group), "durationSec" to durationSec))
  }

  /** A tick inside the ad. */
  fun progress(positionSec: Double, durationSec: Double) {
    val schedule = this.schedule() ?: return
    if (group < 0 || !startSent || endSent) return
    emitAd(AD_PROGRESS, schedule, group, index, mapOf("positionSec" to positionSec, "durationSec" to durationSec))
  }

  /** Player reported skip. Terminal and idempotent (guarded by [endSent]). */
  fun skip(): Boolean {
    val schedule = this.schedule() ?: return false
    if (group < 0 || endSent) return false
    if (!schedule.adSkipped(group, index)) return false
    endSent = true
    emitAd(AD_END, schedule, group, index, mapOf("skipped" to true))
    return true
  }

  /**
   * The ad [adIndex] of [adGroup] failed. If it is the ad on screen, it is marked ended; if its
   * break is over and not active, the break closes here.
   */
  fun failed(adGroup: Int, adIndex: Int, error: ModuleError): Boolean {
    val schedule = this.schedule() ?: return false
    if (!schedule.adFailed(adGroup, adIndex)) return false
    // A failure of an ad not on screen leaves the on-screen ad's flags untouched.
    if (adGroup == group && adIndex == index) endSent = true
    emitAd(AD_ERROR, schedule, adGroup, adIndex, mapOf("error" to error.toPayload()))
    // Failing the last ad off the screen finishes the break, so close it instead of stranding it.
    if (activeBreak != adGroup && schedule.isOver(adGroup) && !schedule.isDropped(adGroup)) {
      emitBreak(BREAK_END, schedule, adGroup)
    }
    return true
  }

  private fun emitBreak(name: String, schedule: CsaiSchedule, adGroup: Int) {
    // A group the schedule has no id for is skipped silently; the tracker state has already moved
    // on.
    val id = schedule.idOf(adGroup) ?: return
    sink.emit(name, mapOf("breakId" to id))
  }

  private fun emitAd(name: String, schedule: CsaiSchedule, adGroup: Int, adIndex: Int, extra: Map<String, Any>) {
    val id = schedule.idOf(adGroup) ?: return
    sink.emit(name, mapOf("breakId" to id, "adIndex" to adIndex) + extra)
  }
}
