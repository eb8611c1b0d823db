/*
 * Turns login and registration calls into a Result<Session>, storing the returned token and user
 * before handing the session back, and exposes the stored session as a flow. Both entry points go
 * through one private wrapper, so success and failure are handled the same way. Logout only clears
 * the store.
 */
package pl.velrenex.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import pl.velrenex.data.remote.ApiErrorDto
import pl.velrenex.data.remote.AuthResponse
import pl.velrenex.data.remote.AuthTokenStore
import pl.velrenex.data.remote.AuthUserDto
import pl.velrenex.data.remote.CredentialsDto
import pl.velrenex.data.remote.VelrenexApi
import retrofit2.Response

/**
 * AuthRepository backed by the network. Calls [VelrenexApi] for login/register and persists
 * the returned token and user via [AuthTokenStore].
 */
@Singleton
class DefaultAuthRepository @Inject constructor(
    private val api: VelrenexApi,
    private val tokenStore: AuthTokenStore,
    private val json: Json,
) : AuthRepository {

    /**
     * Each emission from sessionFlow is mapped, but the pair's second element is ignored and the
     * user is read from the store instead.
     */
    override fun observeSession(): Flow<Session?> = tokenStore.sessionFlow.map { pair ->
        if (pair == null) {
            null
        } else {
            val (token, _) = pair
            // A stored token with no saved user yields null rather than a half-filled Session.
            tokenStore.currentUser()?.let { user -> Session(user, token) }
        }
    }

    override suspend fun currentUser(): AuthUserDto? = tokenStore.currentUser()

    override suspend fun login(email: String, password: String): Result<Session> =
        call { api.login(CredentialsDto(email = email.trim(), password = password)) }

    override suspend fun register(email: String, password: String, displayName: String): Result<Session> =
        call {
            // Email and display name are trimmed, and a display name that is empty after trimming
            // is sent as null; the password is passed unchanged.
            api.register(
                CredentialsDto(
                    email = email.trim(),
                    password = password,
                    displayName = displayName.trim().ifEmpty { null },
                )
            )
        }

    override suspend fun logout() {
        tokenStore.clear()
    }

    /**
     * runCatching turns both thrown network exceptions and the error() calls below into a failed
     * Result carrying their message.
     */
    private suspend fun call(block: suspend () -> Response<AuthResponse>): Result<Session> =
        runCatching {
            val resp = block()
            if (resp.isSuccessful) {
                val body = resp.body() ?: error("Serwer nie zwrócił tokenu")
                // Token and user are saved only for a successful response that has a body.
                tokenStore.save(body.token)
                tokenStore.saveUser(body.user)
                Session(user = body.user, token = body.token)
            } else {
                val raw = resp.errorBody()?.string().orEmpty()
                // An empty or non-ApiErrorDto body decodes to null instead of throwing, so a 401
                // with an empty body fails with "Błąd 401".
                val serverMessage = runCatching {
                    json.decodeFromString(ApiErrorDto.serializer(), raw).error
                }.getOrNull()
                // Blank server messages fall back to the status code
                error(serverMessage?.takeIf { it.isNotBlank() } ?: "Błąd ${resp.code()}")
            }
        }
}
