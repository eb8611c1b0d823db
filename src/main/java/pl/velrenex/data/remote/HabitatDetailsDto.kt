/*
 * Serializable tree, habitat and age details; each part defaults to null when absent from input.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HabitatDetailsDto(
    val tree: HabitatPartDto? = null,
    val habitat: HabitatPartDto? = null,
    val age: AgeDetailDto? = null
)
