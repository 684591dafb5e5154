package com.alvovel.tesstream

import android.app.Application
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
    val app: Application = RuntimeEnvironment.getApplication()
    assertTrue(app is MainApplication)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
    assertEquals("main", root.jsModuleName)
  }
}
