/*
 * Presents a Flow of Preferences as a Flow of one key's string value. Each collect call starts a
 * fresh upstream collection wrapped in a StringPreferenceCollector.
 */
package com.brilaro.adssdk.utils.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class StringPreferenceFlow(
    private val upstream: Flow<Preferences>,
    private val key: String,
    private val defaultValue: String
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {

        // Every upstream snapshot emits a value, so equal consecutive strings are passed on
        // unfiltered.
        upstream.collect(
            StringPreferenceCollector(
                collector,
                key,
                defaultValue
            )
        )
    }
}
