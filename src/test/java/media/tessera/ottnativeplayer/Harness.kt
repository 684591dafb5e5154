/*
 * Shared test harness. Media serves fixed HLS playlists from an HttpServer on a free local port.
 * App starts MainApplication and MainActivity under Robolectric and reaches the OttNativePlayer
 * module through JsRuntime, as the app's JavaScript would. Tests advance time only through
 * App.idle, which runs the main looper, so listeners, promise settlements and events happen there
 * in order.
 */
package media.tessera.ottnativeplayer

import android.os.Looper
import com.alvovel.tesstream.MainActivity
import com.alvovel.tesstream.MainApplication
import com.sun.net.httpserver.HttpServer
import expo.modules.js.JsModule
import expo.modules.js.JsObject
import expo.modules.js.JsRuntime
import java.net.InetSocketAddress
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Playlists served on 127.0.0.1: a master with two variants, two audio and one subtitle rendition, ads, a live stream. */
object Media {
  /**
   * Builds a media playlist of segments entries of seconds each, all naming s.ts, with an end tag
   * unless end is false. For example, media(3, 4) lasts 12 s.
   */
  private fun media(segments: Int, seconds: Int, end: Boolean = true) =
    "#EXTM3U\n#EXT-X-TARGETDURATION:$seconds\n" + "#EXTINF:$seconds.0,\ns.ts\n".repeat(segments) + if (end) "#EXT-X-ENDLIST\n" else ""

  /**
   * Each height becomes a variant whose bandwidth equals the height and whose width is 16:9, so
   * 720 gives 1280x720. All variants are in audio group a.
   */
  private fun master(vararg heights: Int, media: String = "") =
    "#EXTM3U\n$media" + heights.joinToString("") { "#EXT-X-STREAM-INF:BANDWIDTH=$it,RESOLUTION=${it * 16 / 9}x$it,AUDIO=\"a\"\nv$it.m3u8\n" }

  private val files =
    mapOf(
      "/main/master.m3u8" to
        master(720, 360, media = "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"en\",NAME=\"English\",URI=\"en.m3u8\"\n" +
          "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"fr\",NAME=\"Francais\",URI=\"fr.m3u8\"\n" +
          "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",LANGUAGE=\"en\",NAME=\"English CC\",URI=\"cc.m3u8\"\n"),
      "/main/v720.m3u8" to media(3, 4),
      "/main/v360.m3u8" to media(3, 4),
      "/ad/master.m3u8" to master(720),
      "/ad/v720.m3u8" to media(2, 1),
      "/live/live.m3u8" to media(3, 4, end = false),
    )

  private val server =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      createContext("/") { exchange ->
        val body = files[exchange.requestURI.path]?.toByteArray()
        // Unknown paths get 404 with length -1, meaning no response body.
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
      }
      start()
    }

  fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

  val MAIN = url("/main/master.m3u8")
  val AD = url("/ad/master.m3u8")
  val LIVE = url("/live/live.m3u8")
  /**
   * No file is served at this path, so requests for it return 404.
   */
  val MISSING = url("/missing.m3u8")
}

/** The app started under Robolectric, driven as its JavaScript drives the player module. */
class App {
  val application = RuntimeEnvironment.getApplication() as MainApplication
  val js = JsRuntime(application.reactHost)
  /**
   * setup runs the activity's full lifecycle before the module is looked up.
   */
  val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
  val module: JsModule = js.requireNativeModule("OttNativePlayer")

  /** Every event of every player made here, in order, as "name" to body. */
  val events = ArrayList<Pair<String, Map<String, Any?>?>>()

  /**
   * A new player is subscribed to every name in NAMES before the idle, so all its events from the
   * start land in events.
   */
  fun player(): JsObject =
    module.construct("NativePlayer").also { player ->
      NAMES.forEach { name -> player.addListener(name) { events += name to it } }
      idle()
    }

  fun names() = events.map { it.first }

  /**
   * Runs main-looper tasks due within ms of simulated time; 0 runs only what is already due.
   */
  fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  /** Loads [uri], settles the promise and returns it. */
  fun load(player: JsObject, uri: String, live: Boolean = false) =
    player.callAsync("load", mapOf("uri" to uri, "live" to live)).also { idle() }

  private companion object {
    val NAMES =
      listOf(
        "playingChange", "tracks", "time", "ended", "error", "interrupted", "adBreakDue", "adBreakStart",
        "adStart", "adProgress", "adEnd", "adBreakEnd", "adError",
      )
  }
}
