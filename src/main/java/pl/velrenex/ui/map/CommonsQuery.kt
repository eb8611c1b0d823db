/*
 * Maps each string page key to its decoded page; null when missing.
 */
package pl.velrenex.ui.map

import kotlinx.serialization.Serializable

@Serializable
data class CommonsQuery(
    val pages: Map<String, CommonsPage>? = null
)
