// Stand-in for the mobile ads SDK: the entry point. It keeps its settings (application context
// and initialization config, request configuration, app volume) for later reads; initialize
// answers its callback on the main looper.
package com.google.android.libraries.ads.mobile.sdk

import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration
import com.google.android.libraries.ads.mobile.sdk.common.StandIn
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig

object MobileAds {
    var applicationContext: Context? = null
        private set
    var initializationConfig: InitializationConfig? = null
        private set
    private var requestConfiguration = RequestConfiguration.Builder().build()
    private var appVolume = 1f

    @JvmStatic
    fun initialize(context: Context, config: InitializationConfig, onComplete: () -> Unit) {
        applicationContext = context.applicationContext
        initializationConfig = config
        StandIn.main.post { onComplete() }
    }

    @JvmStatic
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        this.requestConfiguration = requestConfiguration
    }

    @JvmStatic
    fun getRequestConfiguration() = requestConfiguration

    @JvmStatic
    fun setUserControlledAppVolume(volume: Float) {
        appVolume = volume
    }

    @JvmStatic
    fun getUserControlledAppVolume() = appVolume
}
