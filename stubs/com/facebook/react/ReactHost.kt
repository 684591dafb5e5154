/*
 * Stand-ins for React Native's app-side types (com.facebook.react): ReactApplication, ReactHost,
 * ReactPackage, PackageList, ReactRootView and the entry point that loads React Native (nothing to
 * load here, as there is no JS engine).
 */
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.FrameLayout
import com.facebook.react.bridge.ReactContext

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactHost {
  /** The React context; null until the host has started with an activity. */
  val currentReactContext: ReactContext?

  /** Starts React for [moduleName] in [activity] and gives the root view to show. */
  fun start(activity: Activity, moduleName: String?): ReactRootView

  fun onHostResume(activity: Activity)

  fun onHostPause(activity: Activity)

  fun onHostDestroy(activity: Activity)

  /** True when JS handled BACK. */
  fun onBackPressed(): Boolean
}

interface ReactPackage

/** The autolinked React packages; Expo modules are found through their expo-module.config.json instead. */
class PackageList(application: Application) {
  val packages = ArrayList<ReactPackage>()
}

/** The view React renders the component [jsModuleName] into. */
class ReactRootView(context: Context, val jsModuleName: String?) : FrameLayout(context)

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) {}
}
