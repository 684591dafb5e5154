/*
 * Drives PlaybackEventMapper with playback-state, playing-input, error and destroy calls. Each
 * emitted event and each load callback is recorded as one line of text in log. The tests check
 * that every load settles exactly once, and check the order of what an error produces.
 */
package media.tessera.ottnativeplayer

import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Test

class PlaybackEventMapperTest {
  private val log = ArrayList<String>()
  private val mapper = PlaybackEventMapper { name, body -> log += "$name${body ?: ""}" }

  /**
   * Registers a load whose outcome is logged as its tag followed by "ready" or the error code.
   */
  private fun load(tag: String) =
    mapper.onLoad(
      object : PlaybackEventMapper.LoadCallback {
        override fun ready() {
          log += "$tag ready"
        }

        override fun failed(error: ModuleError) {
          log += "$tag ${error.code}"
        }
      },
    )

  @Test
  fun loadsSettleOnce() {
    load("a")
    load("b")
    mapper.onPlaybackState(Player.STATE_READY)
    mapper.onPlaybackState(Player.STATE_READY)
    load("c")
    mapper.onDestroy()
    mapper.onDestroy()
    // A newer load supersedes a pending one, and only the first READY resolves the pending load.
    // Destroy rejects whatever is still pending, and only once.
    assertEquals(listOf("a SUPERSEDED", "b ready", "c DESTROYED"), log)
  }

  @Test
  fun endedOnceAndNotWhileLoading() {
    load("a")
    mapper.onPlaybackState(Player.STATE_ENDED)
    mapper.onPlaybackState(Player.STATE_READY)
    mapper.onPlaybackState(Player.STATE_ENDED)
    mapper.onPlaybackState(Player.STATE_ENDED)
    mapper.onPlaybackState(Player.STATE_BUFFERING)
    mapper.onPlaybackState(Player.STATE_ENDED)
    // ENDED while a load is pending emits nothing. After that, repeated ENDED states give one
    // ended each until another state comes between them.
    assertEquals(listOf("a ready", "ended", "ended"), log)
  }

  @Test
  fun errorStopsPlayingThenFailsTheLoadThenReports() {
    mapper.onPlayingInputs(true, Player.STATE_READY, Player.PLAY_SUPPRESSION_REASON_NONE)
    mapper.onPlayingInputs(true, Player.STATE_READY, 1)
    mapper.onPlayingInputs(true, Player.STATE_READY, Player.PLAY_SUPPRESSION_REASON_NONE)
    load("a")
    // A nonzero suppression reason turns playing off. The error then turns playing off, rejects
    // the pending load with NETWORK, and reports error with its codes, in that order.
    mapper.onError(PlaybackErrors.fromMedia3(2004, 404))
    assertEquals(
      listOf(
        "playingChange{isPlaying=true}", "playingChange{isPlaying=false}", "playingChange{isPlaying=true}",
        "playingChange{isPlaying=false}", "a NETWORK",
        "error{code=NETWORK, domain=media3, nativeCode=2004, httpStatus=404}",
      ),
      log,
    )
  }
}
