/*
 * Keeps one lazily created helper around a private SharedPreferences file and reads and writes
 * boolean flags in it, including whether to ask about app updates again and whether a review was
 * asked. Most accessors catch any exception, and a null preferences object makes reads return
 * their defaults and writes do nothing.
 */
package com.brilaro.adssdk.utils.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class MyPrefHelper private constructor(context: Context) {
  private var sharedPreferences: SharedPreferences? = null

  init {
    initPrefs(context)
  }

  fun initPrefs(context: Context) {
    try {
      sharedPreferences =
        context.getSharedPreferences(
          "AD_SDK_PREFERENCES",
          Context.MODE_PRIVATE,
        )
    } catch (_: Exception) {
    }
  }

  fun putBoolean(key: String, value: Boolean) {
    try {
      sharedPreferences?.edit { putBoolean(key, value) }
    } catch (_: Exception) {
    }
  }

  fun getBoolean(key: String): Boolean {
    return try {
      sharedPreferences?.getBoolean(key, false) ?: false
    } catch (_: Exception) {
      false
    }
  }

  fun setAskUpdateAgain(value: Boolean) {
    try {
      sharedPreferences?.edit { putBoolean(PrefEnums.ASK_APP_UPDATE_AGAIN.toString(), value) }
    } catch (_: Exception) {
    }
  }

  fun canAskAppUpdate(): Boolean {
    return try {
      // An unset key or null preferences gives true, so the update prompt is allowed by default,
      // yet a thrown exception gives false.
      sharedPreferences?.getBoolean(PrefEnums.ASK_APP_UPDATE_AGAIN.toString(), true) ?: true
    } catch (_: Exception) {
      false
    }
  }

  fun setReviewAsked(value: Boolean) {
    try {
      sharedPreferences?.edit { putBoolean(PrefEnums.ASKED_FOR_REVIEW.toString(), value) }
    } catch (_: Exception) {
    }
  }

  /**
   * Unlike the other accessors, this read has no try block, so exceptions reach the caller.
   */
  fun isReviewAsked(): Boolean =
    sharedPreferences?.getBoolean(PrefEnums.ASKED_FOR_REVIEW.toString(), false) ?: false

  companion object {
    private var prefHelper: MyPrefHelper? = null

    /**
     * Only the context from the first call is used; later calls return the same instance and
     * ignore their context.
     */
    fun getInstance(context: Context): MyPrefHelper? {
      if (prefHelper == null) {
        prefHelper = MyPrefHelper(context)
      }
      return prefHelper
    }
  }
}
