/*
 * Defines the session contract: a stream of nullable sessions, login and registration that each
 * return a Result wrapping a Session, and a user lookup that may return null.
 */
package pl.velrenex.data.repository

import kotlinx.coroutines.flow.Flow
import pl.velrenex.data.remote.AuthUserDto

/** Observes the persisted session and performs login/logout/register. */
interface AuthRepository {
    fun observeSession(): Flow<Session?>
    suspend fun login(email: String, password: String): Result<Session>
    suspend fun register(email: String, password: String, displayName: String): Result<Session>
    suspend fun logout()
    suspend fun currentUser(): AuthUserDto?
}
