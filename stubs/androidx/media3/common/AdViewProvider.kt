/* Stand-in for Media3's AdViewProvider (androidx.media3.common). */
package androidx.media3.common

import android.view.ViewGroup

interface AdViewProvider {
  /** The view group over which ads are shown. */
  fun getAdViewGroup(): ViewGroup?
}
