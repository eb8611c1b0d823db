/*
 * Declares a Preferences DataStore named settings as a Context extension, created once per
 * process.
 */
package pl.velrenex.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
