/*
 * Process-wide mutable state that any code in the package can read or assign: session flags and
 * nullable listener slots. Every flag starts false and every listener starts null, except
 * isWebViewEnabled, which starts true.
 */
package com.brilaro.adssdk.utils

import com.brilaro.adssdk.callbacks.NativeListener
import com.brilaro.adssdk.intertesialAds.AdMobFullScreenListener
import com.brilaro.adssdk.intertesialAds.FullScreenAdListener

const val APP_UPDATE_DIALOG = "AppUpdateDialog"
var reviewRequestedOnce = false
var askedForUpdateInThisSession = false
var isWebViewEnabled: Boolean = true
var checkedWebView = false
/**
 * Separate slots for default, pre-cache, exit and new-instance use, holding native, load and show
 * listeners. A stored listener stays referenced until it is set back to null.
 */
var typeExitNativeListener: NativeListener? = null
var preCacheNativeListener: NativeListener? = null
var defaultNativeListener: NativeListener? = null
var defaultInterstitialListener: FullScreenAdListener? = null
var newInstanceInterstitialListener: FullScreenAdListener? = null
var exitInterstitialListener: FullScreenAdListener? = null
var defaultShowInterstitialListener: AdMobFullScreenListener? = null
var newInstanceShowInterstitialListener: AdMobFullScreenListener? = null
var exitShowInterstitialListener: AdMobFullScreenListener? = null
