/*
 * Stores the app locale as a wire string under one key of the shared settings DataStore, read back
 * through mode and written by setMode.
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
import pl.velrenex.domain.model.AppLocale

@Singleton
class LanguagePreferences @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private companion object {
        val LANG_KEY = stringPreferencesKey("language_mode")
    }

    /**
     * An unset key gives null to fromWire; any edit to the shared store, including theme changes,
     * makes this flow emit again.
     */
    val mode: Flow<AppLocale> = context.settingsDataStore.data.map { prefs ->
        AppLocale.fromWire(prefs[LANG_KEY])
    }

    suspend fun setMode(mode: AppLocale) {
        context.settingsDataStore.edit { prefs -> prefs[LANG_KEY] = mode.wire }
    }
}
