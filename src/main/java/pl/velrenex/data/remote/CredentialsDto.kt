/*
 * Serializable email and password credentials with an optional display name, which is serialized
 * under the key display_name.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CredentialsDto(
    val email: String,
    val password: String,
    @SerialName("display_name") val displayName: String? = null,
)
