/*
 * Toggles the app-wide open-ad switch in AppUtils; every instance writes the same shared flag and
 * companion lastToggledBy, and isAppOpenDisabled reads that flag back inverted.
 */
package com.brilaro.adssdk.open_app_ad

import com.brilaro.adssdk.constants.AppUtils

class OpenAppAdState {
    companion object{
        internal var lastToggledBy="UN_DEFINED"
        fun isAppOpenDisabled():Boolean =
            !AppUtils.isOpenAppEnabled
    }
    fun enabled(screenName:String){
        lastToggledBy=screenName
        AppUtils.isOpenAppEnabled=true
    }
    fun disabled(screenName:String){
        lastToggledBy=screenName
        AppUtils.isOpenAppEnabled=false
    }

}
