/*
 * Adapts the platform's activity lifecycle callbacks to an ActivityLifeCycleCallbacks instance.
 * Each override passes its activity and bundle unchanged to the matching method of callbacks, and
 * adds no filtering or state of its own.
 */
package com.brilaro.adssdk.utils.helpers

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Receives events only once it is registered with an Application, and callbacks then sees them in
 * the order the platform delivers them.
 */
internal class ActivityLifeCycle(val callbacks: ActivityLifeCycleCallbacks) :
    Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
        callbacks.onActivityCreated(
            activity,
            savedInstanceState
        )
    }

    override fun onActivityStarted(activity: Activity) {
        callbacks.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        callbacks.onActivityResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        callbacks.onActivityPaused(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        callbacks.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
        callbacks.onActivitySaveInstanceState(
            activity,
            outState
        )
    }

    override fun onActivityDestroyed(activity: Activity) {
        callbacks.onActivityDestroyed(activity)
    }
}
