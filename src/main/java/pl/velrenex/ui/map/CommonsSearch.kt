/*
 * Wraps the optional query object, which defaults to null when the key is absent.
 */
package pl.velrenex.ui.map

import kotlinx.serialization.Serializable

@Serializable
data class CommonsSearch(
    val query: CommonsQuery? = null
)
