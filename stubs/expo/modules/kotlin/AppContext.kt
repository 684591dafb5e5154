/*
 * Stand-in for Expo's AppContext (expo.modules.kotlin): holds the app's registered modules, the
 * React context once the React host has started with the activity, and a main-looper coroutine
 * scope. Modules are found as an Expo app finds them: each expo-module.config.json on the class
 * path names its android modules.
 */
package expo.modules.kotlin

import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONObject

class AppContext internal constructor(classLoader: ClassLoader) {
  /** The React context; null until the React host has started with the activity. */
  var reactContext: Context? = null
    internal set

  val mainQueue: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  internal val modules: List<ModuleDefinitionData> =
    classLoader.getResources(CONFIG).toList().flatMap { url ->
      val names = JSONObject(url.readText()).optJSONObject("android")?.optJSONArray("modules")
      (0 until (names?.length() ?: 0)).map { names!!.getString(it) }
    }.map { name ->
      val module = Class.forName(name, true, classLoader).getDeclaredConstructor().newInstance() as Module
      module.appContext = this
      module.definition()
    }

  /** The activity went to the background: every module's OnActivityEntersBackground runs. */
  internal fun onActivityEntersBackground() {
    modules.forEach { module -> module.onActivityEntersBackground.forEach { it() } }
  }

  private companion object {
    const val CONFIG = "expo-module.config.json"
  }
}
