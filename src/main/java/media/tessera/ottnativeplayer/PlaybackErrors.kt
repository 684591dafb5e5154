/*
 * Turns Media3 error codes and thrown exception chains into ModuleError values. codeFor buckets an
 * integer code into a category string, and httpStatus searches a cause chain using an extractor
 * the caller supplies. The factory methods stamp each error with a domain: "media3" errors keep
 * the Media3 code as nativeCode, while module-raised errors use nativeCode 0.
 */
package media.tessera.ottnativeplayer

object PlaybackErrors {
    // Module-synthesised codes (never raised by Media3's error taxonomy)
    const val DESTROYED = "DESTROYED"
    const val AD_MEDIA = "AD_MEDIA"
    const val SUPERSEDED = "SUPERSEDED"

    const val DOMAIN_MEDIA3 = "media3"
    const val DOMAIN_MODULE = "module"

    // Media3 PlaybackException error codes.
    private const val ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001
    private const val ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT = 2002
    private const val ERROR_CODE_IO_UNSPECIFIED = 2000
    private const val ERROR_CODE_IO_BAD_HTTP_STATUS = 2004
    private const val ERROR_CODE_TIMEOUT = 1003

    fun codeFor(errorCode: Int): String = when (errorCode) {
        // The network list is matched before the ranges, so 2004 yields NETWORK even though it
        // lies in 2000..3999. By the same order, 2005 yields SOURCE, 7001 yields DECODER, and 0 or
        // any unlisted code yields UNKNOWN.
        ERROR_CODE_TIMEOUT,
        ERROR_CODE_IO_UNSPECIFIED,
        ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
        ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
        ERROR_CODE_IO_BAD_HTTP_STATUS -> "NETWORK"
        in 2000..3999 -> "SOURCE"
        in 4000..5999, in 7000..7999 -> "DECODER"
        in 6000..6999 -> "DRM"
        else -> "UNKNOWN"
    }

    fun httpStatus(error: Throwable?, statusOf: (Throwable) -> Int?): Int? {
        // Identity-walk the cause chain; guard against self-referential/cyclic chains.
        val seen = HashSet<Throwable>()
        var cur: Throwable? = error
        while (cur != null && seen.add(cur)) {
            // The outermost throwable with a status wins. A repeated throwable ends the walk, and
            // null comes back when none matches.
            statusOf(cur)?.let { return it }
            cur = cur.cause
        }
        return null
    }

    fun fromMedia3(errorCode: Int, httpStatus: Int?): ModuleError =
        ModuleError(
            code = codeFor(errorCode),
            domain = DOMAIN_MEDIA3,
            nativeCode = errorCode,
            httpStatus = httpStatus,
        )

    /**
     * nativeCode 0 marks a module-raised error. 0 lies in none of the ranges codeFor maps.
     */
    fun adMedia(httpStatus: Int?): ModuleError =
        ModuleError(
            code = AD_MEDIA,
            domain = DOMAIN_MODULE,
            nativeCode = 0,
            httpStatus = httpStatus,
        )

    fun module(code: String): ModuleError =
        ModuleError(
            code = code,
            domain = DOMAIN_MODULE,
            nativeCode = 0,
        )
}
