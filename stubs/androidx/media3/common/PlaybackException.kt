/* Stand-in for Media3's PlaybackException (androidx.media3.common), with Media3's error codes. */
package androidx.media3.common

/**
 * Unlike Media3's class, this stub defines only five error codes.
 */
class PlaybackException(message: String?, cause: Throwable?, val errorCode: Int) : Exception(message, cause) {
  companion object {
    const val ERROR_CODE_IO_UNSPECIFIED = 2000
    const val ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001
    const val ERROR_CODE_IO_BAD_HTTP_STATUS = 2004
    const val ERROR_CODE_PARSING_CONTAINER_MALFORMED = 3001
    const val ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED = 3003
  }
}
