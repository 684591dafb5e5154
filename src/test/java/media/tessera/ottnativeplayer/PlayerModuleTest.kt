package media.tessera.ottnativeplayer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerModuleTest {
  @Test
  fun loadResolvesAndReportsThePlaylist() {
    val app = App()
    val player = app.player()
    val promise = app.load(player, Media.MAIN)
    assertTrue(promise.settled)
    assertEquals(null, promise.code)
    assertEquals(12.0, player.get("duration"))
    assertEquals(0.0, player.get("currentTime"))
    player.call("play")
    app.idle(3000)
  }
}
