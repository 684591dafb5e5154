/*
 * Holds one failure and flattens it into an event payload map.
 */
package media.tessera.ottnativeplayer

/** Structured error payload for the `error` event. */
data class ModuleError(
    val code: String,
    val domain: String,
    val nativeCode: Int,
    val httpStatus: Int? = null,
) {
    fun toPayload(): Map<String, Any?> = buildMap {
        put("code", code)
        put("domain", domain)
        put("nativeCode", nativeCode)
        // When unknown, httpStatus is omitted as a key rather than sent as null.
        if (httpStatus != null) put("httpStatus", httpStatus)
    }
}
