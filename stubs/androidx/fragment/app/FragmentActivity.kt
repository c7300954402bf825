// Stands in for androidx.fragment.app.FragmentActivity (with the androidx.activity.ComponentActivity
// parts the code uses): an Activity that is a LifecycleOwner, moving its Lifecycle from its own
// onCreate/onStart/onResume (after super) and onPause/onStop/onDestroy (before super), and handing out
// activity-result launchers. A launch asks the framework's requestPermissions and the answer comes
// back through onRequestPermissionsResult; when every permission is already granted, the result is
// posted to the main looper without asking.
package androidx.fragment.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner

open class FragmentActivity : Activity(), LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    private val pendingResults = HashMap<Int, (Int, Intent?) -> Unit>()
    private var nextRequestCode = 1

    override val lifecycle: Lifecycle
        get() = registry

    override fun onCreate(savedInstanceState: Bundle?) {
        ProcessLifecycleOwner.init(application)
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        check(!registry.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "$this is attempting to register while current state is ${registry.currentState}. " +
                    "LifecycleOwners must call register before they are STARTED."
        }
        val requestCode = nextRequestCode++
        return object : ActivityResultLauncher<I>() {
            private var registered = true

            override fun launch(input: I) {
                check(registered) { "Attempting to launch an unregistered ActivityResultLauncher" }
                contract.getSynchronousResult(this@FragmentActivity, input)?.let { result ->
                    Handler(Looper.getMainLooper()).post { if (registered) callback.onActivityResult(result) }
                    return
                }
                pendingResults[requestCode] = { code, data -> callback.onActivityResult(contract.parseResult(code, data)) }
                val intent = contract.createIntent(this@FragmentActivity, input)
                requestPermissions(
                    intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS) ?: emptyArray(),
                    requestCode
                )
            }

            override fun unregister() {
                registered = false
                pendingResults.remove(requestCode)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val deliver = pendingResults.remove(requestCode)
            ?: return super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        deliver(
            RESULT_OK,
            Intent(RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        )
    }
}
