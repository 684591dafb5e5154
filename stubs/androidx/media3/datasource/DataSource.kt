/* Stand-in for Media3's DataSource (androidx.media3.datasource): reads one resource whole. */
package androidx.media3.datasource

interface DataSource {
  fun readAll(dataSpec: DataSpec): ByteArray

  interface Factory {
    fun createDataSource(): DataSource
  }
}
