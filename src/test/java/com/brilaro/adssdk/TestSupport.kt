package com.brilaro.adssdk

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.brilaro.adssdk.utils.registerNetworkObserver
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Sets what the SDK's network observer (ConnectivityStatus) reports: the active network gets
 * INTERNET + VALIDATED capabilities when [connected], none otherwise. The observer is kept once per
 * process, so it is made anew against this test's application.
 */
fun setNetworkConnected(connected: Boolean) {
    val app = RuntimeEnvironment.getApplication()
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    if (connected) {
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    Class.forName("com.brilaro.adssdk.utils.GeneralExtensionsKt").getDeclaredField("networkObserver")
        .apply { isAccessible = true }.set(null, null)
    app.registerNetworkObserver()
    shadowOf(Looper.getMainLooper()).idle()
}
