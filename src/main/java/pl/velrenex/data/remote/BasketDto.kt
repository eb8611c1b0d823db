/*
 * Holds one basket entry decoded from or encoded to JSON with kotlinx.serialization, mapping
 * snake_case keys such as species_id onto camelCase properties.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails without that key; any other absent key takes its
 * default, for example quantity 1 and ratings 0.
 */
@Serializable
data class BasketDto(
    val id: String,
    val name: String = "",
    val quantity: Int = 1,
    val note: String? = null,
    @SerialName("species_id") val speciesId: String? = null,
    @SerialName("species_polish_name") val speciesPolishName: String? = null,
    @SerialName("species_latin_name") val speciesLatinName: String? = null,
    @SerialName("photo_id") val photoId: String? = null,
    @SerialName("photo_url") val photoUrl: String? = null,
    @SerialName("observed_at") val observedAt: String? = null,
    @SerialName("author_name") val authorName: String? = null,
    val mine: Boolean = false,
    @SerialName("rating_avg") val ratingAvg: Double = 0.0,
    @SerialName("rating_count") val ratingCount: Int = 0,
    @SerialName("my_rating") val myRating: Int = 0,
    val latitude: Double? = null,
    val longitude: Double? = null
)
