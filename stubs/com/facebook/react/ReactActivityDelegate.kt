/*
 * Stand-in for React Native's ReactActivityDelegate (com.facebook.react): onCreate starts the app's
 * React host for the main component and sets its root view as the activity's content; the other
 * lifecycle calls and BACK go to the host.
 */
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import com.facebook.react.bridge.ReactContext

open class ReactActivityDelegate(private val activity: Activity?, private val mainComponentName: String?) {
  private val host: ReactHost get() = (activity!!.application as ReactApplication).reactHost

  open fun onCreate(savedInstanceState: Bundle?) {
    activity!!.setContentView(host.start(activity, mainComponentName))
  }

  open fun onResume() = host.onHostResume(activity!!)

  open fun onPause() = host.onHostPause(activity!!)

  open fun onDestroy() = host.onHostDestroy(activity!!)

  /** True when JS handled BACK. */
  open fun onBackPressed(): Boolean = host.onBackPressed()

  open fun getCurrentReactContext(): ReactContext? = host.currentReactContext
}
