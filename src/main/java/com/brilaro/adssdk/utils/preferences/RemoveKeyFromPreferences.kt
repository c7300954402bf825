package com.brilaro.adssdk.utils.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

// A key may have been stored under any supported type, so every typed variant is removed.
private fun removeKeyFromPreferences(
    preferences: MutablePreferences,
    key: String
) {
    // Removing an absent key does nothing, so all four removals are safe to run; only the typed
    // entries sharing this name are cleared.
    preferences.remove(booleanPreferencesKey(key))
    preferences.remove(intPreferencesKey(key))
    preferences.remove(longPreferencesKey(key))
    preferences.remove(stringPreferencesKey(key))
}
