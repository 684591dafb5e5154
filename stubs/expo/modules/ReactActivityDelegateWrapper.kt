/* Stand-in for Expo's ReactActivityDelegateWrapper (expo.modules): hands every call to the delegate it wraps. */
package expo.modules

import android.app.Activity
import android.os.Bundle
import com.facebook.react.ReactActivityDelegate

class ReactActivityDelegateWrapper(
  activity: Activity,
  private val isNewArchitectureEnabled: Boolean,
  private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, null) {
  /**
   * Only forwards here; Expo's wrapper also runs its modules' activity lifecycle listeners.
   */
  override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)

  override fun onResume() = delegate.onResume()

  override fun onPause() = delegate.onPause()

  override fun onDestroy() = delegate.onDestroy()

  override fun onBackPressed() = delegate.onBackPressed()

  override fun getCurrentReactContext() = delegate.getCurrentReactContext()
}
