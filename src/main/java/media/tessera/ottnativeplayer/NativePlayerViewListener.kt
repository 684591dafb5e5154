package media.tessera.ottnativeplayer

/**
 * Callbacks from the player view.
 */
interface NativePlayerViewListener {
    /** Playing state changed. */
    fun onPlayingChanged(playing: Boolean)

    /** First frame rendered. */
    fun onRenderedFirstFrame()

    /** Subtitle style to apply. */
    fun onSubtitleStyle(style: SubtitleStyleSpec)
}
