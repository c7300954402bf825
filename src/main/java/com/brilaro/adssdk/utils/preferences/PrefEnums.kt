/*
 * Constants whose toString() names serve as preference keys in MyPrefHelper.
 */
package com.brilaro.adssdk.utils.preferences

import androidx.annotation.Keep

@Keep
enum class PrefEnums {
  ASK_APP_UPDATE_AGAIN,
  ASKED_FOR_REVIEW,
  CHECKED_WEB_VIEW,
  WEB_VIEW_ENABLED,
  CONSENT_SHOWN,
  CONSENT_NOT_REQUIRED,
}
