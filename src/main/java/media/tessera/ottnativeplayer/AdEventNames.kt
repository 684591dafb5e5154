package media.tessera.ottnativeplayer

// ─── CSAI ────────────────────────────────────────────────────────────────────
//
// The names of the CSAI event stream.

object AdEventNames {
  /**
   * These strings are passed as event names to EventSink.emit; renaming one changes what listeners
   * receive.
   */
  const val BREAK_DUE = "adBreakDue"
  const val BREAK_START = "adBreakStart"
  const val BREAK_END = "adBreakEnd"
  const val AD_START = "adStart"
  const val AD_PROGRESS = "adProgress"
  const val AD_END = "adEnd"
  const val AD_ERROR = "adError"
}
