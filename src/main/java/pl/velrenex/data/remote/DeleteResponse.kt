/*
 * Body decoded from a point-delete call, with a default for each field.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DeleteResponse(
    val deleted: Boolean = false,
    val id: String = "",
)
