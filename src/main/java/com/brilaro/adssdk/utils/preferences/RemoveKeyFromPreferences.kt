package com.brilaro.adssdk.utils.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanKey
import androidx.datastore.preferences.core.intKey
import androidx.datastore.preferences.core.longKey
import androidx.datastore.preferences.core.stringKey

// A key may have been stored under any supported type, so every typed variant is removed.
private fun removeKeyFromPreferences(
    preferences: MutablePreferences,
    key: String
) {
    // Removing an absent key does nothing, so all four removals are safe to run; only the typed
    // entries sharing this name are cleared.
    preferences.remove(booleanKey(key))
    preferences.remove(intKey(key))
    preferences.remove(longKey(key))
    preferences.remove(stringKey(key))
}
