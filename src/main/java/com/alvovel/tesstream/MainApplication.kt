/*
 * Sets up React Native for the app: the React host comes from Expo's factory with the autolinked
 * packages, and startup sets the release level, loads React Native, then hands create and
 * configuration-change callbacks to Expo's lifecycle dispatcher.
 */
package com.alvovel.tesstream

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  /**
   * Built on first read rather than in onCreate, from the autolinked package list.
   */
  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
        },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // Set before loadReactNative runs; "stable" upper-cases to "STABLE" for valueOf, and a name
    // with no matching constant falls back to STABLE.
    DefaultNewArchitectureEntryPoint.releaseLevel =
        try {
            ReleaseLevel.valueOf("stable".uppercase())
        } catch (e: IllegalArgumentException) {
            ReleaseLevel.STABLE
        }
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
