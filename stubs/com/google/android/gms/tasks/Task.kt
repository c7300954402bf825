// Stand-in for com.google.android.gms.tasks.Task: a task that is already finished, either with a
// result, with an exception or cancelled. Listeners run right away, on the thread that adds them.
package com.google.android.gms.tasks

class Task<TResult> internal constructor(
    private val value: TResult?,
    val exception: Exception? = null,
    val isCanceled: Boolean = false,
) {
    val isSuccessful: Boolean get() = exception == null && !isCanceled

    @Suppress("UNCHECKED_CAST")
    val result: TResult
        get() {
            exception?.let { throw RuntimeException(it) }
            check(!isCanceled) { "Task is cancelled" }
            return value as TResult
        }

    fun addOnCompleteListener(listener: (Task<TResult>) -> Unit): Task<TResult> = apply { listener(this) }

    fun addOnSuccessListener(listener: (TResult) -> Unit): Task<TResult> = apply { if (isSuccessful) listener(result) }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<TResult> = apply { exception?.let(listener) }

    fun addOnCanceledListener(listener: () -> Unit): Task<TResult> = apply { if (isCanceled) listener() }

    internal companion object {
        fun <T> forResult(value: T?): Task<T> = Task(value)
        fun <T> forException(e: Exception): Task<T> = Task(null, e)
    }
}
