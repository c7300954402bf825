// Stands in for androidx.lifecycle.LiveData and Observer (lifecycle-livedata-core): a value holder
// that hands each new value to its observers on the main thread. onActive runs when the first
// observer comes, onInactive when the last goes; postValue hands on to the main looper and, when
// several posts are pending, only the last is delivered.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper

fun interface Observer<T> {
    fun onChanged(value: T)
}

abstract class LiveData<T> {
    private val observers = LinkedHashMap<Observer<in T>, Int>() // observer -> version it last saw
    private var version = -1
    private val lock = Any()
    private var pending: Any? = NOT_SET

    var value: T? = null
        protected set(newValue) {
            check(Looper.myLooper() == Looper.getMainLooper()) { "Cannot invoke setValue on a background thread" }
            field = newValue
            version++
            for (observer in observers.keys.toList()) deliver(observer)
        }

    protected open fun postValue(value: T) {
        val post = synchronized(lock) { (pending === NOT_SET).also { pending = value } }
        if (!post) return
        Handler(Looper.getMainLooper()).post {
            @Suppress("UNCHECKED_CAST")
            val next = synchronized(lock) { pending.also { pending = NOT_SET } } as T
            this.value = next
        }
    }

    fun observeForever(observer: Observer<in T>) {
        if (observers.containsKey(observer)) return
        observers[observer] = -1
        if (observers.size == 1) onActive()
        deliver(observer)
    }

    fun removeObserver(observer: Observer<in T>) {
        if (observers.remove(observer) != null && observers.isEmpty()) onInactive()
    }

    fun hasActiveObservers(): Boolean = observers.isNotEmpty()

    protected open fun onActive() {}

    protected open fun onInactive() {}

    private fun deliver(observer: Observer<in T>) {
        val seen = observers[observer] ?: return
        if (seen >= version) return
        observers[observer] = version
        @Suppress("UNCHECKED_CAST")
        observer.onChanged(value as T)
    }

    private companion object {
        val NOT_SET = Any()
    }
}
