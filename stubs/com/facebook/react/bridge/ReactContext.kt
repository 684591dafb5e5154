/*
 * Stand-ins for React Native's bridge types (com.facebook.react.bridge): ReactContext, whose device
 * events reach the JS side's listeners, and Arguments.createMap's WritableMap.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class ReactContext(base: Context, private val deviceEvents: (String, Any?) -> Unit) : ContextWrapper(base) {
  fun emitDeviceEvent(eventName: String, params: Any?) = deviceEvents(eventName, params)
}

interface WritableMap {
  fun putString(key: String, value: String?)

  fun putInt(key: String, value: Int)

  fun toHashMap(): HashMap<String, Any?>
}

object Arguments {
  @JvmStatic
  fun createMap(): WritableMap =
    object : WritableMap {
      private val values = HashMap<String, Any?>()

      override fun putString(key: String, value: String?) {
        values[key] = value
      }

      override fun putInt(key: String, value: Int) {
        values[key] = value
      }

      override fun toHashMap() = HashMap(values)
    }
}
