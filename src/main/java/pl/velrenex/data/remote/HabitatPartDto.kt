/*
 * Serializable habitat part; absent JSON keys decode to null, or weight 0.0.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HabitatPartDto(
    val code: String? = null,
    val label: String? = null,
    val weight: Double = 0.0,
    val note: String? = null,
)
