package pl.velrenex.domain.model

/**
 * One search hit: a stand with its optional score and code/label pairs.
 */
data class SearchItem(
    val standId: Long,
    val distanceKm: Double,
    val position: GeoPoint,
    /** Habitat code plus its label. */
    val habitatCode: String?,
    val habitatLabel: String?,
    val dominantTree: String?,
    val dominantTreeLabel: String?,
    val age: Int?,
    val rotationAge: Int?,
    val areaHa: Double?,
    val protectionCategory: String?,
    val rdlp: String?,
    val score: Double?,
    val percent: Int?,
    val habitatScore: Double?,
    val weatherScore: Double?,
    val speciesId: String?,
    val speciesName: String?,
) {
    /**
     * Only score decides this. percent, habitatScore and weatherScore are not checked and may be
     * null or set regardless.
     */
    val hasScore: Boolean get() = score != null
}
