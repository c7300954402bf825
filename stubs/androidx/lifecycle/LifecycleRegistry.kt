// Stands in for androidx.lifecycle.LifecycleRegistry (lifecycle-runtime): a Lifecycle whose state the
// owner moves; each observer is brought step by step to the current state, including on addObserver.
// Observers of every kind (LifecycleEventObserver, DefaultLifecycleObserver, @OnLifecycleEvent) are
// adapted by lifecycle-common's own Lifecycling.
package androidx.lifecycle

open class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private class Entry(var state: State, val observer: LifecycleEventObserver)

    private val observers = LinkedHashMap<LifecycleObserver, Entry>()
    private var state = State.INITIALIZED

    override val currentState: State
        get() = state

    override fun addObserver(observer: LifecycleObserver) {
        if (observers.containsKey(observer)) return
        val initial = if (state == State.DESTROYED) State.DESTROYED else State.INITIALIZED
        observers[observer] = Entry(initial, Lifecycling.lifecycleEventObserver(observer))
        sync()
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    open fun handleLifecycleEvent(event: Event) {
        if (state == event.targetState) return
        state = event.targetState
        sync()
    }

    // Moving up, observers hear events in the order they were added; moving down, in reverse.
    private fun sync() {
        val snapshot = observers.entries.toList()
        val ordered = if (snapshot.any { it.value.state > state }) snapshot.asReversed() else snapshot
        for ((key, entry) in ordered) {
            while (entry.state != state && observers[key] === entry) {
                val event = (if (entry.state < state) Event.upFrom(entry.state) else Event.downFrom(entry.state)) ?: break
                entry.state = event.targetState
                entry.observer.onStateChanged(owner, event)
            }
        }
    }
}
