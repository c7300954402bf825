/*
 * Declares two private DataStore<Preferences> delegates on Context, each stored in its own named
 * file. On first access, each one copies the keys from an older SharedPreferences file into
 * DataStore through a SharedPreferencesMigration, before any read is served. The
 * preferencesDataStore delegate keeps a single instance per name within the process.
 */
package com.brilaro.adssdk.utils.preferences

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Name of the SharedPreferences file that is migrated into the ads SDK store.
 */
private const val AD_SDK_PREFERENCES: String = "AD_SDK_PREFERENCES"

/**
 * The two DataStore file names must differ so that each delegate owns a separate file.
 */
private const val AD_SDK_DATASTORE = "ad_sdk_preferences_ds"
private const val DEFAULT_DATASTORE = "default_preferences_ds"

/**
 * Appended to the package name, so com.example.app becomes com.example.app_preferences, the name
 * Android uses for default shared preferences.
 */
private const val DEFAULT_PREFERENCES_SUFFIX = "_preferences"

private val Context.adsSdkDataStore: DataStore<Preferences>
        by preferencesDataStore(
            name = AD_SDK_DATASTORE,
            produceMigrations = { context ->
                listOf(
                    SharedPreferencesMigration(
                        context,
                        AD_SDK_PREFERENCES
                    )
                )
            }
        )

/**
 * The migration source is built from the package name of the context passed when the store is
 * created.
 */
private val Context.defaultPrefsDataStore: DataStore<Preferences>
        by preferencesDataStore(
            name = DEFAULT_DATASTORE,
            produceMigrations = { context ->
                listOf(
                    SharedPreferencesMigration(
                        context,
                        "${context.packageName}${DEFAULT_PREFERENCES_SUFFIX}"
                    )
                )
            }
        )
