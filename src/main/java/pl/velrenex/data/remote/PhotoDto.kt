/*
 * Serializable photo record in which missing keys decode to empty strings and zero bytes.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PhotoDto(
    val id: String = "",
    val name: String = "",
    val bytes: Int = 0
)
