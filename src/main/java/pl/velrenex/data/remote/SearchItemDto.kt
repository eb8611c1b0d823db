package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Pojedynczy wynik wyszukiwania „łowiska”.
 * Wszystkie pola są opcjonalne w JSON-ie; brakujące przyjmują wartości domyślne.
 */
@Serializable
data class SearchItemDto(
    val id: Long = 0,
    @SerialName("distance_km") val distanceKm: Double = 0.0,
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    @SerialName("habitat_code") val habitatCode: String? = null,
    @SerialName("habitat_label") val habitatLabel: String? = null,
    @SerialName("dominant_tree") val dominantTree: String? = null,
    @SerialName("dominant_tree_label") val dominantTreeLabel: String? = null,
    val age: Int? = null,
    @SerialName("rotation_age") val rotationAge: Int? = null,
    @SerialName("area_ha") val areaHa: Double? = null,
    @SerialName("protection_category") val protectionCategory: String? = null,
    val rdlp: String? = null,
    val score: Double? = null,
    val percent: Int? = null,
    @SerialName("habitat_score") val habitatScore: Double? = null,
    @SerialName("weather_score") val weatherScore: Double? = null,
    @SerialName("species_id") val speciesId: String? = null,
    val species: String? = null,
)
