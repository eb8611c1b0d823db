/*
 * Describes one map point in serialized form: coordinates, a name and optional observation details
 * such as species, abundance, photo and visibility.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.velrenex.domain.model.PointColors

/**
 * SerialName maps the snake_case keys to these properties, and any missing key takes its default,
 * so input with only id, latitude, longitude and name still decodes.
 */
@Serializable
data class PointDto(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    @SerialName("species_id") val speciesId: String? = null,
    val abundance: Int = 1,
    val note: String? = null,
    @SerialName("photo_id") val photoId: String? = null,
    @SerialName("photo_url") val photoUrl: String? = null,
    @SerialName("observed_at") val observedAt: String? = null,
    val visibility: String = "private",
    val found: Boolean = true,
    val color: String = PointColors.DEFAULT,
)
