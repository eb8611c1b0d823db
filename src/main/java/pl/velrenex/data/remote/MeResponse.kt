/*
 * Wraps one user, and a missing user field decodes to a default AuthUserDto().
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val user: AuthUserDto = AuthUserDto()
)
