// Stand-in for com.google.android.play.core.install (InstallState, InstallStateUpdatedListener):
// the install progress the update stand-in reports to its registered listeners.
package com.google.android.play.core.install

class InstallState internal constructor(private val status: Int) {
    fun installStatus(): Int = status

    override fun toString() = "InstallState(installStatus=$status)"
}

fun interface InstallStateUpdatedListener {
    fun onStateUpdate(state: InstallState)
}
