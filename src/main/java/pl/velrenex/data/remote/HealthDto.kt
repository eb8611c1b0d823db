/*
 * Serializable health response whose counts map from snake_case keys; absent keys default to empty
 * strings or zero.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HealthDto(
    val status: String = "",
    val time: String = "",
    @SerialName("species_count") val speciesCount: Int = 0,
    @SerialName("compartment_count") val compartmentCount: Int = 0,
)
