/* Stand-in for Expo's ExpoView (expo.modules.kotlin.views): a LinearLayout that JS mounts, with its JS event listeners. */
package expo.modules.kotlin.views

import android.content.Context
import android.widget.LinearLayout
import expo.modules.kotlin.AppContext

open class ExpoView(context: Context, val appContext: AppContext) : LinearLayout(context) {
  /** JS listeners by event name. */
  internal val eventListeners = HashMap<String, (Any?) -> Unit>()
}
