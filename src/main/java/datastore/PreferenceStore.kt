/*
 * Wraps a Jetpack preferences DataStore in blocking calls, so callers without coroutines can edit
 * and read it. The file takes its name from the constructor, keys are migrated from the
 * SharedPreferences file of the same name, and a corrupt file is replaced with empty preferences.
 * edit() blocks until the transform has been applied and rejects a nested edit() made on the same
 * thread.
 */
package datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking

class PreferenceStore(context: Context, private val name: String) {

    // marks a running edit() on the current thread
    private val editGuard = ThreadLocal<Boolean>()

    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = name,
        corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
        produceMigrations = { appContext -> listOf(SharedPreferencesMigration(appContext, name)) },
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    )

    /**
     * Resolved once at construction, so every call goes to the same DataStore instance.
     */
    private val dataStore: DataStore<Preferences> = context.dataStore

    /**
     * The calling thread blocks until DataStore has run the transform and finished the write.
     */
    fun edit(transform: (MutablePreferences) -> Unit) {
        runBlocking {
            if (editGuard.get() == true) {
                throw IllegalStateException(
                    "Don't call JavaDataStorage.edit() from within an existing edit() callback.\n" +
                        "This causes deadlocks, and is generally indicative of a code smell.\n" +
                        "Instead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. "
                )
            }

            editGuard.set(true)
            try {
                dataStore.edit { transform(it) }
            } finally {
                // Reset in finally, so a transform that throws does not make every later edit() on
                // this thread fail.
                editGuard.set(false)
            }
        }
    }

    /**
     * Blocks for the first emitted snapshot; if the flow ends without one, an empty map is
     * returned.
     */
    fun read(): Map<Preferences.Key<*>, Any> = runBlocking {
        dataStore.data.firstOrNull()?.asMap() ?: emptyMap()
    }

}
