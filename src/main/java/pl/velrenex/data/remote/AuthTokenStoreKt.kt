@file:JvmName("AuthTokenStoreKt")

package pl.velrenex.data.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Oddzielny DataStore dla sesji (token + usera). */
internal val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth")
