/*
 * Serializable profile-update payload. Every field defaults to null, and three fields are written
 * under snake_case JSON keys.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfileUpdateDto(
    val bio: String? = null,
    @SerialName("avatar_photo_id") val avatarPhotoId: String? = null,
    @SerialName("birth_date") val birthDate: String? = null,
    val gender: String? = null
)
