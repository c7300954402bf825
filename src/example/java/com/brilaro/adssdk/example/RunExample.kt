package com.brilaro.adssdk.example

import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Runs ExampleActivity with Robolectric as the host app: a device with a WebView and a validated
 * network, the ad service being the stand-in in stubs/. Robolectric runs code only through its
 * JUnit runner, so this is a runner class, kept apart from the tests: `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner::class)
class RunExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        // Let the app run for a few seconds of its time, then the user closes the interstitial.
        runFor(seconds = 5)
        ShadowDialog.getLatestDialog()?.dismiss()
        runFor(seconds = 1)
    }

    // The SDK also works on background threads in real time, so app time and real time move
    // together here.
    private fun runFor(seconds: Int) = repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }
}
