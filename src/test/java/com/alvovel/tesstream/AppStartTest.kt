/*
 * Checks that Robolectric starts the application class named in the manifest, and that building
 * MainActivity through its full lifecycle resumes exactly that one activity. It also checks that
 * the activity's content holds a React root view for the "main" JavaScript module.
 */
package com.alvovel.tesstream

import android.view.ViewGroup
import android.app.Activity
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import com.facebook.react.ReactRootView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun startsTheAppFromItsManifest() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(app is MainApplication)
    // Collects each activity that reaches onActivityResumed. The callbacks are registered before
    // the activity is built, so its resume is recorded.
    val resumed = ArrayList<Activity>()
    app.registerActivityLifecycleCallbacks(
      object : ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
          resumed += activity
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
      },
    )
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    assertEquals(listOf(activity), resumed)
    // The first child of the content view must be the React root view, and the cast fails the test
    // if setup put anything else there.
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
    assertEquals("main", root.jsModuleName)
  }
}
