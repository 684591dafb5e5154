package media.tessera.ottnativeplayer

import java.lang.ref.WeakReference

/// Weak registry of live players so app backgrounding can be delivered to every player.
/// Players are held via `WeakReference`, so a collected player simply drops out.
object Players {
    private val all = mutableListOf<WeakReference<NativePlayer>>()

    fun register(p: NativePlayer) {
        // Collected entries are pruned on each register so the list does not grow with dead
        // references.
        all.removeAll { it.get() == null }
        all.add(WeakReference(p))
    }

    fun unregister(p: NativePlayer) {
        // Matched by identity (===), so a distinct but equal player stays registered.
        all.removeAll { it.get() == null || it.get() === p }
    }

    fun onAppBackgrounded() {
        all.mapNotNull { it.get() }.forEach { it.onAppBackgrounded() }
    }
}
