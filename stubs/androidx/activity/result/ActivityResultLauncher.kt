// Stands in for androidx.activity.result.ActivityResultLauncher and ActivityResultCallback: the
// handle a registration returns, and the callback that gets the parsed result.
package androidx.activity.result

abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)

    abstract fun unregister()
}

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}
