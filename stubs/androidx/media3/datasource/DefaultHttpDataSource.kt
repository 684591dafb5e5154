/* Stand-in for Media3's DefaultHttpDataSource (androidx.media3.datasource): GET over HttpURLConnection, following redirects. */
package androidx.media3.datasource

import androidx.media3.datasource.HttpDataSource.HttpDataSourceException
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class DefaultHttpDataSource private constructor(private val allowCrossProtocolRedirects: Boolean) : HttpDataSource {
  class Factory : DataSource.Factory {
    private var allowCrossProtocolRedirects = false

    fun setAllowCrossProtocolRedirects(allow: Boolean) = apply { allowCrossProtocolRedirects = allow }

    override fun createDataSource() = DefaultHttpDataSource(allowCrossProtocolRedirects)
  }

  /**
   * Returns the whole body in one call. Media3's source opens, reads in chunks and closes, and its
   * InvalidResponseCodeException also carries the response headers and body.
   */
  override fun readAll(dataSpec: DataSpec): ByteArray {
    var url = URL(dataSpec.uri.toString())
    repeat(MAX_REDIRECTS) {
      val connection =
        try {
          (url.openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = false
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            connect()
          }
        } catch (e: IOException) {
          throw HttpDataSourceException("Unable to connect to $url", e)
        }
      try {
        val code = connection.responseCode
        val location = connection.getHeaderField("Location")
        if (code in 300..308 && location != null) {
          val next = URL(url, location)
          if (next.protocol != url.protocol && !allowCrossProtocolRedirects) {
            throw HttpDataSourceException("Disallowed cross-protocol redirect to $next")
          }
          url = next
          return@repeat
        }
        if (code >= 400) throw InvalidResponseCodeException(code, connection.responseMessage, url.toString())
        return connection.inputStream.use { it.readBytes() }
      } catch (e: HttpDataSourceException) {
        throw e
      } catch (e: IOException) {
        throw HttpDataSourceException("Read failed for $url", e)
      } finally {
        connection.disconnect()
      }
    }
    throw HttpDataSourceException("Too many redirects")
  }

  private companion object {
    const val MAX_REDIRECTS = 20
    const val TIMEOUT_MS = 8_000
  }
}
