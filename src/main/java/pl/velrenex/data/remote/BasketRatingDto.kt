/*
 * Holds one integer rating, which is required, so decoding fails when it is absent.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BasketRatingDto(
    val rating: Int
)
