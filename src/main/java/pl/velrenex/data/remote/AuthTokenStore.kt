/*
 * Keeps the session token and a pipe-joined user record in the "auth" Preferences DataStore. save
 * and saveUser write each value in its own edit, while sessionFlow emits a pair only once both are
 * non-blank, so a token saved before its user still reads as logged out. currentUser parses the
 * record back, and clear removes both keys together.
 */
package pl.velrenex.data.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Magazyn tokena sesji i danych użytkownika (Preferences DataStore).
 */
@Singleton
class AuthTokenStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /** Synchroniczny odczyt tokena — blokuje wątek wywołujący. */
    fun getToken(): String? = runBlocking {
        context.authDataStore.data.first()[TOKEN_KEY]
    }

    suspend fun save(token: String) {
        context.authDataStore.edit { it[TOKEN_KEY] = token }
    }

    suspend fun saveUser(user: AuthUserDto) {
        context.authDataStore.edit {
            it[USER_KEY] = "${user.id}|${user.displayName}|${user.email}"
        }
    }

    /** Strumień bieżącej sesji (token, zapisany użytkownik) — null gdy niezalogowany. */
    val sessionFlow: Flow<Pair<String, String>?> = context.authDataStore.data.map { prefs ->
        val token = prefs[TOKEN_KEY]
        val user = prefs[USER_KEY]
        // Blank counts as missing, so an empty token or user record also yields null.
        if (token.isNullOrBlank() || user.isNullOrBlank()) null
        else token to user
    }

    suspend fun currentUser(): AuthUserDto? {
        val raw = context.authDataStore.data.first()[USER_KEY] ?: return null
        val parts = raw.split("|")
        // Fewer than three fields is treated as no user; a non-numeric id falls back to 0 instead.
        if (parts.size < 3) return null
        return AuthUserDto(
            id = parts[0].toLongOrNull() ?: 0,
            // The display name may hold "|" itself: it is everything between the id and the email.
            displayName = parts.subList(1, parts.size - 1).joinToString("|"),
            email = parts.last(),
        )
    }

    suspend fun clear() {
        context.authDataStore.edit {
            // Both removals run in one edit, so sessionFlow never emits a state with only one key
            // left.
            it.remove(TOKEN_KEY)
            it.remove(USER_KEY)
        }
    }

    private companion object {
        val TOKEN_KEY: Preferences.Key<String> = stringPreferencesKey("auth_token")
        val USER_KEY: Preferences.Key<String> = stringPreferencesKey("auth_user")
    }
}

/** Oddzielny DataStore dla sesji (token + usera). */
internal val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth")
