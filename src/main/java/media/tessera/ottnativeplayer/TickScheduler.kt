package media.tessera.ottnativeplayer

/// The timer seam behind [TimeTicker]: cancellable delayed tasks.
interface TickScheduler {
    fun schedule(delayMs: Long, task: Runnable)
    /**
     * Must drop a pending run of the same Runnable. TimeTicker reuses one instance and relies on
     * this to stop.
     */
    fun cancel(task: Runnable)
}
