/* Stand-in for Expo's EventDispatcher (expo.modules.kotlin.viewevent): a view property that fires the JS listener of its name. */
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class EventDispatcher<T> {
  operator fun getValue(thisRef: ExpoView, property: KProperty<*>) = ViewEventCallback<T>(property.name, thisRef)
}

class ViewEventCallback<T>(private val name: String, private val view: ExpoView) {
  operator fun invoke(arg: T) {
    view.eventListeners[name]?.invoke(arg)
  }
}
