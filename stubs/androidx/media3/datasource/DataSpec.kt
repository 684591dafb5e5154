/* Stand-in for Media3's DataSpec (androidx.media3.datasource): the URI of what to read. */
package androidx.media3.datasource

import android.net.Uri

class DataSpec(val uri: Uri)
