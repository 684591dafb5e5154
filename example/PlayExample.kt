/*
 * The app's start: launches the app under Robolectric (MainApplication from the manifest, then
 * MainActivity), and plays a stream through the player module as the app's JavaScript would, printing
 * what it receives. Not a test: it asserts nothing and runs only when named, for example
 *   mvn -q test -Dtest=PlayExample -Dsource=http://localhost:8000/master.m3u8 [-Dlive=true] [-Dseconds=10]
 */
package com.alvovel.tesstream

import android.os.Looper
import com.facebook.react.ReactApplication
import expo.modules.js.JsRuntime
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayExample {
  private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  @Test
  fun play() {
    val source = System.getProperty("source") ?: error("Name the stream: -Dsource=URL")
    val live = System.getProperty("live").toBoolean()
    val seconds = System.getProperty("seconds")?.toLong() ?: 10L
    val application = RuntimeEnvironment.getApplication() as ReactApplication
    Robolectric.buildActivity(MainActivity::class.java).setup()

    val module = JsRuntime(application.reactHost).requireNativeModule("OttNativePlayer")
    val player = module.construct("NativePlayer")
    listOf("playingChange", "tracks", "time", "ended", "error", "interrupted").forEach { name ->
      player.addListener(name) { body -> println("event $name ${body ?: ""}") }
    }
    val view = module.mountView()
    view.addListener("onFirstFrame") { println("event onFirstFrame") }
    view.setProp("player", player)

    val load = player.callAsync("load", mapOf("uri" to source, "live" to live))
    idle(0)
    println(if (load.code == null) "load resolved" else "load rejected: ${load.code} ${load.message}")
    player.call("play")
    idle(seconds * 1000)

    println("currentTime ${player.get("currentTime")}")
    println("duration ${player.get("duration")}")
    println("audioTracks ${player.call("audioTracks")}")
    println("textTracks ${player.call("textTracks")}")
    player.call("destroy")
    idle(0)
  }
}
