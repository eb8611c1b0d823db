/*
 * Holds a user record decoded with kotlinx.serialization, mapping snake_case JSON keys to
 * camelCase properties.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any key is absent.
 */
@Serializable
data class AuthUserDto(
    val id: Long = 0L,
    val email: String = "",
    @SerialName("display_name") val displayName: String = "",
    val bio: String? = null,
    @SerialName("birth_date") val birthDate: String? = null,
    val gender: String? = null,
)
