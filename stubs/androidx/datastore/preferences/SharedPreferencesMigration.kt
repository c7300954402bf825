// Stands in for androidx.datastore.preferences.SharedPreferencesMigration: moves every key of a
// SharedPreferences file that the DataStore does not hold yet into it, then empties and deletes the
// file.
package androidx.datastore.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

class SharedPreferencesMigration(
    private val context: Context,
    private val sharedPreferencesName: String
) : DataMigration<Preferences> {
    private val sharedPreferences: SharedPreferences
        get() = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)

    private fun keysToMove(currentData: Preferences): Map<String, Any?> {
        val held = currentData.asMap().keys.map { it.name }.toSet()
        return sharedPreferences.all.filterKeys { it !in held }
    }

    override suspend fun shouldMigrate(currentData: Preferences): Boolean = keysToMove(currentData).isNotEmpty()

    override suspend fun migrate(currentData: Preferences): Preferences {
        val out = currentData.toMutablePreferences()
        for ((key, value) in keysToMove(currentData)) {
            when (value) {
                is Boolean -> out[booleanPreferencesKey(key)] = value
                is Float -> out[floatPreferencesKey(key)] = value
                is Int -> out[intPreferencesKey(key)] = value
                is Long -> out[longPreferencesKey(key)] = value
                is String -> out[stringPreferencesKey(key)] = value
                is Set<*> -> out[stringSetPreferencesKey(key)] = value.filterIsInstance<String>().toSet()
            }
        }
        return out.toPreferences()
    }

    override suspend fun cleanUp() {
        sharedPreferences.edit().clear().commit()
        context.deleteSharedPreferences(sharedPreferencesName)
    }
}
