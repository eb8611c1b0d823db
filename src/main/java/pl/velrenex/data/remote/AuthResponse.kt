/*
 * Carries an auth token and user as a serializable data class.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when either key is missing.
 */
@Serializable
data class AuthResponse(
    val token: String = "",
    val user: AuthUserDto = AuthUserDto(),
)
