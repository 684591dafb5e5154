/*
 * Stand-in for Expo's React host (expo.modules): ExpoReactHostFactory gives the app's one ReactHost,
 * which holds the Expo AppContext with the registered modules. Starting it with the activity makes
 * the React context and the root view the JS side mounts views in; pausing the activity sends every
 * module's OnActivityEntersBackground. Also the plain lifecycle hooks nothing in the project uses.
 */
package expo.modules

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactContext
import expo.modules.kotlin.AppContext
import java.util.concurrent.CopyOnWriteArrayList

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost = ExpoReactHost(context)
}

internal class ExpoReactHost(private val context: Context) : ReactHost {
  val appContext = AppContext(ExpoReactHost::class.java.classLoader!!)

  /** The JS side's device event listeners, by event name. */
  val deviceEventListeners = HashMap<String, CopyOnWriteArrayList<(Any?) -> Unit>>()

  override var currentReactContext: ReactContext? = null
    private set

  var rootView: ReactRootView? = null
    private set

  override fun start(activity: Activity, moduleName: String?): ReactRootView {
    if (currentReactContext == null) {
      currentReactContext =
        ReactContext(context.applicationContext) { name, params -> deviceEventListeners[name]?.forEach { it(params) } }
      appContext.reactContext = currentReactContext
    }
    return ReactRootView(activity, moduleName).also { rootView = it }
  }

  override fun onHostResume(activity: Activity) {}

  override fun onHostPause(activity: Activity) = appContext.onActivityEntersBackground()

  override fun onHostDestroy(activity: Activity) {
    if (rootView?.context === activity) rootView = null
  }

  /** JS handles BACK when it listens for hardwareBackPress. */
  override fun onBackPressed(): Boolean {
    val listeners = deviceEventListeners[HARDWARE_BACK_PRESS].orEmpty()
    listeners.forEach { it(null) }
    return listeners.isNotEmpty()
  }

  companion object {
    const val HARDWARE_BACK_PRESS = "hardwareBackPress"
  }
}

object ApplicationLifecycleDispatcher {
  fun onApplicationCreate(application: Application) {}

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}
