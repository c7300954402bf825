/*
 * Adapts a FlowCollector of Strings to accept Preferences. Each snapshot is reduced to one key's
 * string value and forwarded downstream.
 */
package com.brilaro.adssdk.utils.preferences

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.FlowCollector

internal class StringPreferenceCollector(
    private val downstream: FlowCollector<String>,
    private val key: String,
    private val defaultValue: String
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key yields defaultValue, so downstream never sees null.
        val prefValue = value[stringPreferencesKey(key)] ?: defaultValue
        downstream.emit(prefValue)
    }
}
