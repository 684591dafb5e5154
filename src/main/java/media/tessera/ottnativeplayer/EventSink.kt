package media.tessera.ottnativeplayer

/**
 * Receives events by name together with their payload.
 */
fun interface EventSink {
    /**
     * The payload, and its values, may be null, as the Map<String, Any?>? type allows.
     */
    fun emit(name: String, payload: Map<String, Any?>?)
}
