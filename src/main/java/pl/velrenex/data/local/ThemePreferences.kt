/*
 * Keeps the theme mode as a wire string under its own key in the settings DataStore shared with
 * the locale, read through mode and written by setMode.
 */
package pl.velrenex.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import pl.velrenex.domain.model.ThemeMode

@Singleton
class ThemePreferences @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private companion object {
        val THEME_KEY = stringPreferencesKey("theme_mode")
    }

    val mode: Flow<ThemeMode> = context.settingsDataStore.data.map { prefs ->
        ThemeMode.fromWire(prefs[THEME_KEY])
    }

    suspend fun setMode(mode: ThemeMode) {
        // edit suspends until the change is persisted, after which mode emits the new value.
        context.settingsDataStore.edit { prefs -> prefs[THEME_KEY] = mode.wire }
    }
}
