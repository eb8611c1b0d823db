/*
 * Decodes a list of baskets; if the items field is missing, the list is empty.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BasketListResponse(
    val items: List<BasketDto> = emptyList()
)
