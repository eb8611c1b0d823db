/*
 * Serializable host reference whose default values let input that lacks any key still decode.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HostRefDto(
    val weight: Float = 0.5f,
    val label: String = "",
    val latin: String? = null,
    val type: String = ""
)
