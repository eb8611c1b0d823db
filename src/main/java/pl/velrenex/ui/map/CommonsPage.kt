/*
 * One decoded page holding optional image info and thumbnail, null when absent.
 */
package pl.velrenex.ui.map

import kotlinx.serialization.Serializable

@Serializable
data class CommonsPage(
    val imageinfo: List<CommonsImage>? = null,
    val thumbnail: CommonsThumb? = null
)
