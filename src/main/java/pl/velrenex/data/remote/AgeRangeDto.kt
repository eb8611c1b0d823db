/*
 * Serializable age range with a weight; every field is required, and the bounds map from
 * snake_case keys.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgeRangeDto(
    @SerialName("age_min") val ageMin: Int,
    @SerialName("age_max") val ageMax: Int,
    val weight: Float
)
