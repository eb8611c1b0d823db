/*
 * Describes one species as a kotlinx serialization data class. SerialName maps its snake_case JSON
 * keys onto camelCase properties, and host, age range and weather rule data nest as their own DTO
 * types.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults must appear in the input or decoding throws. The rest fall back to
 * null, empty collections, false or "unknown". Season months are plain integers that nothing here
 * checks against a range.
 */
@Serializable
data class SpeciesDto(
    val id: String,
    @SerialName("name_pl") val namePl: String,
    @SerialName("name_lat") val nameLat: String,
    val genus: String? = null,
    @SerialName("trophic_mode") val trophicMode: String,
    @SerialName("season_start_month") val seasonStartMonth: Int,
    @SerialName("season_end_month") val seasonEndMonth: Int,
    val edibility: String = "unknown",
    @SerialName("is_protected") val isProtected: Boolean = false,
    val notes: String? = null,
    val aliases: List<String> = emptyList(),
    val hosts: Map<String, HostRefDto> = emptyMap(),
    val habitats: Map<String, Float> = emptyMap(),
    val ages: List<AgeRangeDto> = emptyList(),
    @SerialName("weather_rule") val weatherRule: WeatherRuleDto? = null,
)
