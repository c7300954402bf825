// Stands in for androidx.lifecycle.ProcessLifecycleOwner (lifecycle-process): the whole app's
// lifecycle. CREATED from first use; ON_START when the first activity starts, ON_RESUME when the
// first resumes, ON_PAUSE / ON_STOP when the last pauses / stops (no delay). It counts activities
// through the callbacks of the Application given to init(), which FragmentActivity.onCreate calls.
package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ProcessLifecycleOwner private constructor() : LifecycleOwner {
    private val registry = LifecycleRegistry(this).apply { handleLifecycleEvent(Lifecycle.Event.ON_CREATE) }
    private var application: Application? = null
    private var started = 0
    private var resumed = 0

    override val lifecycle: Lifecycle
        get() = registry

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            if (++started == 1) registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        override fun onActivityResumed(activity: Activity) {
            if (++resumed == 1) registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }

        override fun onActivityPaused(activity: Activity) {
            if (resumed > 0 && --resumed == 0) registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        }

        override fun onActivityStopped(activity: Activity) {
            if (started > 0 && --started == 0) registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        private val instance = ProcessLifecycleOwner()

        @JvmStatic
        fun get(): LifecycleOwner = instance

        /**
         * Follows the activities of [application]. Calling it again with the same application does
         * nothing; a different one (a new test) is followed from scratch, the lifecycle falling back
         * to CREATED.
         */
        @JvmStatic
        fun init(application: Application) = with(instance) {
            if (this.application === application) return
            this.application?.unregisterActivityLifecycleCallbacks(callbacks)
            this.application = application
            started = 0
            resumed = 0
            if (registry.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            }
            application.registerActivityLifecycleCallbacks(callbacks)
        }
    }
}
