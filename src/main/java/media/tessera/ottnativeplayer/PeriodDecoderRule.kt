package media.tessera.ottnativeplayer

/// Pure decision for period decoders: a period is a maximal run of one Media3 MediaPeriodId
/// piece, where an ad is the pair (adGroupIndex, adIndexInAdGroup) and content (adGroupIndex
/// == -1) is the single sentinel (-1,-1). A switch ad->content, content->ad, or any change of
/// identity means a different period -> the next codec reuse must be forced NEW.
class PeriodDecoderRule {
    private var last: Pair<Int, Int>? = null
    /**
     * Set by any piece change and cleared only by takeNewDecoder. Several changes before one reuse
     * check still yield a single true.
     */
    private var fresh: Boolean = false

    /// Record the piece the renderer just entered (from MediaPeriodId's ad fields). Marks the
    /// next decoder fresh when the piece actually changes from a previous one; the first piece
    /// (codec init) never counts as a change.
    fun onStream(adGroupIndex: Int, adIndexInAdGroup: Int) {
        // Every content id collapses to one sentinel, so moving between two content periods never
        // marks a change. Only a change of ad identity, or a switch between ad and content, does.
        val piece = if (adGroupIndex == -1) CONTENT else Pair(adGroupIndex, adIndexInAdGroup)
        val prev = last
        if (prev != null && prev != piece) {
            fresh = true
        }
        last = piece
    }

    /// Consume the freshness request for the codec reuse that follows the switch: true exactly
    /// once per period boundary, forcing `canReuseCodec` NO.
    fun takeNewDecoder(): Boolean {
        val taken = fresh
        fresh = false
        return taken
    }

    private companion object {
        val CONTENT = Pair(-1, -1)
    }
}
