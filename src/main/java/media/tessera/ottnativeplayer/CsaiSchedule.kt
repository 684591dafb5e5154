package media.tessera.ottnativeplayer

import androidx.media3.common.AdPlaybackState
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import kotlin.math.roundToLong

/**
 * Client-side ad schedule.
 *
 * Keeps the [AdPlaybackState] and the ad-group lifecycle (scheduling, seeking, playing,
 * skipping, dropping) and reports every state change through [onChange].
 */
class CsaiSchedule(
    adsId: Any,
    private val mediaItemOf: (AdSpec) -> MediaItem,
    private val onChange: (AdPlaybackState) -> Unit = {},
) {
    /** One ad break slot: an id, its playback time (µs), ads (when prefetched) and flags. */
    private class Slot(val timeUs: Long) {
        var id: String? = null
        var ads: List<AdSpec>? = null
        var dropped = false
        var passed = false
        var dueSent = false
    }

    // Slot index always equals the ad-group index in state. Slot 0 is the pre-roll placeholder at
    // time 0 and has no id until a pre-roll is placed.
    private val slots = arrayListOf(Slot(0L))
    val refused: MutableList<String> = ArrayList()

    // Group 0 mirrors the placeholder slot and starts out skipped.
    var state = run {
        val s = AdPlaybackState(adsId, 0L)
        s.withSkippedAdGroup(0)
    }
        private set

    val groupCount: Int get() = slots.size

    /** Group id of [group], or null if the index is out of range. */
    fun idOf(group: Int): String? = slots.getOrNull(group)?.id

    /** Index of the group with [id], or -1. */
    fun groupOf(id: String): Int = slots.indexOfFirst { it.id == id }

    /** Size of [group]'s pod, or 0 if ads not yet given. */
    fun podSize(group: Int): Int = slots.getOrNull(group)?.ads?.size ?: 0

    fun isDropped(group: Int): Boolean = slots.getOrNull(group)?.dropped == true

    /** Whether [group] is finished: missing, dropped, passed, or every ad played, skipped or failed. */
    fun isOver(group: Int): Boolean {
        val slot = slots.getOrNull(group) ?: return true
        if (slot.dropped || slot.passed) return true
        // With no ads yet, only the unnamed pre-roll placeholder counts as over; a named break is
        // still pending.
        val ads = slot.ads ?: return slot.id == null
        if (ads.isEmpty()) return true
        return ads.indices.all { adState(group, it).let { s ->
            s == AdPlaybackState.AD_STATE_PLAYED || s == AdPlaybackState.AD_STATE_SKIPPED ||
                s == AdPlaybackState.AD_STATE_ERROR
        } }
    }

    fun adState(group: Int, index: Int): Int {
        if (group < 0 || group >= state.adGroupCount) return AdPlaybackState.AD_STATE_UNAVAILABLE
        val g = state.getAdGroup(group)
        // count is C.LENGTH_UNSET (-1) until withAdCount runs, so it is read as 0 here.
        if (index < 0 || index >= maxOf(g.count, 0)) return AdPlaybackState.AD_STATE_UNAVAILABLE
        return g.states[index]
    }

    // ---------------------------------------------------------------------------------------
    // Scheduling.
    // ---------------------------------------------------------------------------------------

    /** Schedules [breaks]. Returns whether anything changed. */
    fun schedule(breaks: List<AdBreakSpec>): Boolean {
        var changed = false
        val fresh = ArrayList<AdBreakSpec>()
        for (b in breaks) {
            val g = groupOf(b.id)
            if (g >= 0) {
                val slot = slots[g]
                // A known id gains ads only once, and never after it was dropped or passed.
                if (slot.ads == null && b.ads.isNotEmpty() &&
                    !slot.dropped && !slot.passed
                ) {
                    giveAds(g, b.ads)
                    changed = true
                }
            } else if (fresh.none { it.id == b.id }) {
                fresh.add(b)
            }
        }
        // Placing in time order lets a batch arrive unsorted: times [-1, 20, 5] place 5, then 20,
        // then the post-roll.
        fresh.sortBy { order(it.timeSec) }
        fresh.forEach { changed = place(it) || changed }
        // onChange fires once per batch, however many breaks changed.
        if (changed) onChange(state)
        return changed
    }

    private fun place(b: AdBreakSpec): Boolean {
        val timeUs = timeUsOf(b.timeSec)
        // Any time that rounds to 0 µs, such as 0.0000004 s, claims the pre-roll slot; a second
        // pre-roll id is refused.
        if (timeUs == 0L) {
            val pre = slots[0]
            if (pre.id != null) return refuse(b.id)
            pre.id = b.id
            if (b.ads.isNotEmpty()) giveAds(0, b.ads)
            return true
        }
        val last = slots.last()
        if (last.timeUs == Long.MIN_VALUE) return refuse(b.id)       // a post-roll is already last
        // Groups are only appended, so a mid-roll must be strictly later than the last slot; a
        // post-roll (MIN_VALUE) skips this check.
        if (timeUs != Long.MIN_VALUE && timeUs <= last.timeUs) return refuse(b.id)
        val gi = slots.size
        val slot = Slot(timeUs)
        slot.id = b.id
        slots.add(slot)
        state = state.withNewAdGroup(gi, timeUs)
        if (b.ads.isNotEmpty()) giveAds(gi, b.ads)
        return true
    }

    private fun refuse(id: String): Boolean {
        refused.add(id)
        return false
    }

    private fun giveAds(group: Int, ads: List<AdSpec>) {
        // The ad count is set before any media item is attached to the group.
        var s: AdPlaybackState = state.withAdCount(group, ads.size)
        ads.forEachIndexed { i, ad -> s = s.withAvailableAdMediaItem(group, i, mediaItemOf(ad)) }
        slots[group].ads = ads
        state = s
    }

    // ---------------------------------------------------------------------------------------
    // Drop / seek / resolution.
    // ---------------------------------------------------------------------------------------

    /** True if [id] is now dropped; false if unknown, already gone or already over. */
    fun drop(id: String): Boolean {
        val g = groupOf(id)
        if (g < 0) return false
        val slot = slots[g]
        if (slot.dropped || slot.passed) return false  // already gone
        if (isOver(g) && slot.ads != null) return false // already over → too late
        slot.dropped = true
        state = state.withSkippedAdGroup(g)
        onChange(state)
        return true
    }

    /**
     * Marks every group that a seek to [toUs] passes over, and that isn't already over, as
     * passed/skipped, returning their ids.
     */
    fun onSeek(toUs: Long): List<String> {
        val ids = ArrayList<String>()
        var s = state
        // group 0 (pre-roll) is left alone.
        for (g in 1 until slots.size) {
            val slot = slots[g]
            val id = slot.id ?: continue
            if (slot.timeUs == Long.MIN_VALUE) continue           // post-roll
            // A break exactly at the seek target is kept.
            if (slot.timeUs >= toUs || slot.dropped || slot.passed) continue
            if (slot.ads != null && isOver(g)) continue           // already over
            slot.passed = true
            s = s.withSkippedAdGroup(g)
            ids.add(id)
        }
        // Slots are flagged inside the loop, but state is replaced and onChange fired only when
        // some group passed.
        if (ids.isNotEmpty()) {
            state = s
            onChange(state)
        }
        return ids
    }

    /** Records one completed ad. Returns whether it applied (false on duplicate). */
    fun adPlayed(group: Int, index: Int): Boolean =
        mark(group, index, AdPlaybackState.AD_STATE_PLAYED) { state.withPlayedAd(group, index) }

    fun adSkipped(group: Int, index: Int): Boolean =
        mark(group, index, AdPlaybackState.AD_STATE_SKIPPED) { state.withSkippedAd(group, index) }

    fun adFailed(group: Int, index: Int): Boolean =
        mark(group, index, AdPlaybackState.AD_STATE_ERROR) { state.withAdLoadError(group, index) }

    private fun mark(group: Int, index: Int, target: Int, apply: () -> AdPlaybackState): Boolean {
        val cur = adState(group, index)
        val ads = slots.getOrNull(group)?.ads ?: return false
        if (index < 0 || index >= ads.size) return false
        // Played, skipped and failed are final; any later mark on that ad is ignored.
        if (cur == target || cur == AdPlaybackState.AD_STATE_PLAYED ||
            cur == AdPlaybackState.AD_STATE_SKIPPED || cur == AdPlaybackState.AD_STATE_ERROR
        ) return false
        state = apply()
        onChange(state)
        return true
    }

    /** Ids whose break time the playhead has reached, once per break. */
    fun due(positionUs: Long, durationUs: Long): List<String> {
        val ids = ArrayList<String>()
        slots.forEachIndexed { g, slot ->
            val id = slot.id ?: return@forEachIndexed
            // Only breaks still waiting for ads are reported, each at most once.
            if (slot.ads != null || slot.dropped || slot.passed || slot.dueSent) return@forEachIndexed
            val fire = if (g == 0) {
                true   // pre-roll is due at once
            } else if (slot.timeUs == Long.MIN_VALUE) {
                // A post-roll needs a known, positive duration; with 60_000_000 µs it fires from
                // 59_500_000 µs.
                durationUs != C.TIME_UNSET && durationUs > 0 &&
                    positionUs >= durationUs - POST_DUE_EARLY_US
            } else {
                // A mid-roll at 30_000_000 µs fires from 29_750_000 µs.
                positionUs >= slot.timeUs - DUE_EARLY_US
            }
            if (fire) {
                slot.dueSent = true
                ids.add(id)
            }
        }
        return ids
    }

    companion object {
        /** How far playback may sit before a break before we ask for its ads. */
        const val DUE_EARLY_US = 250_000L

        /** Same guard for a post-roll: end-relative, so it uses the duration. */
        const val POST_DUE_EARLY_US = 500_000L

        /**
         * A streaming break's playback time, in microseconds.
         *
         * A negative time means "play at the end of content" and maps to the post-roll
         * time; any other time is rounded to the nearest microsecond.
         */
        fun timeUsOf(timeSec: Double): Long = when {
            // C.TIME_END_OF_SOURCE is Long.MIN_VALUE, the post-roll sentinel the slots compare
            // against. 1.5 s gives 1_500_000.
            timeSec < 0 -> C.TIME_END_OF_SOURCE
            else -> (timeSec * 1_000_000).roundToLong()
        }

        /** Sort key that never lets the post-roll sentinel displace a real break. */
        fun order(timeSec: Double): Double = if (timeSec < 0) Double.MAX_VALUE else timeSec
    }
}
