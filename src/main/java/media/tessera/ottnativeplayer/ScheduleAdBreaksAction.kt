/*
 * Captures a player and a list of ad break specs, and schedules them when invoked.
 */
package media.tessera.ottnativeplayer

internal class ScheduleAdBreaksAction(
  private val ref: NativePlayer,
  private val specs: List<AdBreakSpec>,
) : () -> Unit {
  override fun invoke() {
    ref.scheduleAdBreaks(specs)
  }
}
