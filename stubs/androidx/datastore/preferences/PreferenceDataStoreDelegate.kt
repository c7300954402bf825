// Stands in for androidx.datastore.preferences.preferencesDataStore (datastore-preferences, Android
// part): a property delegate on Context that makes one DataStore per delegate, through the real
// PreferenceDataStoreFactory, stored in files/datastore/<name>.preferences_pb of the app context.
package androidx.datastore.preferences

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

fun preferencesDataStore(
    name: String,
    produceMigrations: (Context) -> List<DataMigration<Preferences>> = { listOf() }
): ReadOnlyProperty<Context, DataStore<Preferences>> = object : ReadOnlyProperty<Context, DataStore<Preferences>> {
    @Volatile
    private var instance: DataStore<Preferences>? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> =
        instance ?: synchronized(this) {
            instance ?: thisRef.applicationContext.let { app ->
                PreferenceDataStoreFactory.create(
                    migrations = produceMigrations(app),
                    scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
                ) { File(app.filesDir, "datastore/$name.preferences_pb") }
            }.also { instance = it }
        }
}
