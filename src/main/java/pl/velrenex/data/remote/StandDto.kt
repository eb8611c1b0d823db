package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Forest stand record from the remote API.
 * JSON keys use snake_case; `@SerialName` maps them to the camelCase properties below.
 */
@Serializable
data class StandDto(
    val id: Long,
    val rdlp: String = "",
    @SerialName("compartment_no") val compartmentNo: Long? = null,
    val address: String? = null,
    @SerialName("habitat_code") val habitatCode: String? = null,
    @SerialName("habitat_label") val habitatLabel: String? = null,
    @SerialName("dominant_tree") val dominantTree: String? = null,
    @SerialName("dominant_tree_label") val dominantTreeLabel: String? = null,
    val age: Int? = null,
    @SerialName("rotation_age") val rotationAge: Int? = null,
    @SerialName("maturity_ratio") val maturityRatio: Double? = null,
    @SerialName("area_ha") val areaHa: Double? = null,
    @SerialName("protection_category") val protectionCategory: String? = null,
    @SerialName("data_year") val dataYear: Int? = null,
    @SerialName("source_dataset") val sourceDataset: String? = null,
    val geometry: GeoJsonGeometryDto? = null,
    /** Geometry as WKT text. */
    @SerialName("geometry_wkt") val geometryWkt: String? = null,
)
