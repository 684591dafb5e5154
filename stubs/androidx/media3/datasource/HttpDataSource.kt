/* Stand-in for Media3's HttpDataSource (androidx.media3.datasource) and its exceptions. */
package androidx.media3.datasource

import java.io.IOException

interface HttpDataSource : DataSource {
  /** The connection failed or broke. */
  open class HttpDataSourceException(message: String, cause: IOException? = null) : IOException(message, cause)

  /** The server answered with a status of 400 or more. */
  class InvalidResponseCodeException(val responseCode: Int, val responseMessage: String?, uri: String) :
    HttpDataSourceException("Response code: $responseCode for $uri")
}
