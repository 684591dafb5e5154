package media.tessera.ottnativeplayer

/// Runs [onTick] every [intervalMs] while running, via a self-rescheduling tick on the
/// given [TickScheduler].
class TimeTicker(
    private val scheduler: TickScheduler,
    private val intervalMs: Long = INTERVAL_MS,
    private val onTick: () -> Unit,
) {
    var running: Boolean = false
        private set

    // Self-rescheduling: only re-post while still running, so stop() is an immediate clean
    // cadence halt (cancel + any in-flight tick no-ops) and double-start cannot double the rate.
    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            onTick()
            // Rechecked after onTick, which may call stop(); re-posting then would keep the
            // cadence alive.
            if (running) scheduler.schedule(intervalMs, this)
        }
    }

    /// Idempotent start: a second call while running is a no-op (no extra interval).
    fun start() {
        if (running) return
        running = true
        // The first tick arrives one interval after start, not immediately; 250 ms by default.
        scheduler.schedule(intervalMs, tick)
    }

    /// Idempotent stop: cancels the pending interval immediately and clears the run flag.
    fun stop() {
        if (!running) return
        running = false
        scheduler.cancel(tick)
    }

    companion object {
        const val INTERVAL_MS: Long = 250
    }
}
