/*
 * A suspending hook that forwards the app-backgrounded signal to Players.onAppBackgrounded.
 */
package media.tessera.ottnativeplayer

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.onAppBackgroundedAction() {
  Players.onAppBackgrounded()
}
