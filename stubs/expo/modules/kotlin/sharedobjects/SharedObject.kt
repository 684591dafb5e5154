/* Stand-in for Expo's SharedObject (expo.modules.kotlin.sharedobjects): a native object JS holds, with events to its JS listeners. */
package expo.modules.kotlin.sharedobjects

import expo.modules.kotlin.AppContext
import java.util.concurrent.CopyOnWriteArrayList

open class SharedObject(val appContext: AppContext? = null) {
  internal val listeners = HashMap<String, CopyOnWriteArrayList<(Map<String, Any?>?) -> Unit>>()

  /** Sends [body] to the JS listeners of [eventName]. */
  fun emit(eventName: String, body: Map<String, Any?>?) {
    listeners[eventName]?.forEach { it(body) }
  }

  /** JS released the object (garbage collection). */
  open fun sharedObjectDidRelease() {}
}
