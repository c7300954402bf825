// Stands in for androidx.fragment.app.Fragment: only its host activity and result registration,
// which goes through that activity. There is no FragmentManager here; the host sets activity.
package androidx.fragment.app

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

open class Fragment {
    var activity: FragmentActivity? = null

    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> =
        checkNotNull(activity) { "Fragment $this not attached to an activity." }
            .registerForActivityResult(contract, callback)
}
