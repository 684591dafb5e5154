/* Stand-in for Media3's MediaSession (androidx.media3.session): holds its player under an id until released. */
package androidx.media3.session

import android.content.Context
import androidx.media3.common.Player

class MediaSession private constructor(player: Player, val id: String) {
  /** The player the session controls; null once released. */
  var player: Player? = player
    private set

  fun release() {
    player = null
  }

  class Builder(private val context: Context, private val player: Player) {
    private var id = ""

    fun setId(id: String) = apply { this.id = id }

    fun build() = MediaSession(player, id)
  }
}
