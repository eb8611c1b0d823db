/*
 * Decodes one search candidate with kotlinx.serialization; an absent id, name_pl or name_lat key
 * becomes an empty string.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchCandidateDto(
    val id: String = "",
    @SerialName("name_pl") val namePl: String = "",
    @SerialName("name_lat") val nameLat: String = ""
)
