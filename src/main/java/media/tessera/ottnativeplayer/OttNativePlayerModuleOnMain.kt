/*
 * Suspends the caller until the block has run on the Main dispatcher, then resumes.
 */
package media.tessera.ottnativeplayer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs [block] on the main thread.
internal suspend fun onMain(block: () -> Unit) {
  withContext(Dispatchers.Main) {
    block()
  }
}
