package pl.velrenex.domain.model

/**
 * A mushroom spot the user marked on the map.
 */
data class MushroomPoint(
    val id: String,

    /** Where it was marked. */
    val position: GeoPoint,

    /** Free-text name of the spot. */
    val name: String,

    /** The species from the catalog, or null when unknown. */
    val species: Species?,

    val abundance: Int,

    val note: String?,

    /** Filesystem path to the attached photo. */
    val photoPath: String?,

    val observedAtEpochMs: Long,

    val visibility: PointVisibility,

    val synced: Boolean,

    /** "A mushroom is here" flag; defaults to true. */
    val found: Boolean = true,

    /** Marker color as hex ("#RRGGBB"); defaults to [PointColors.DEFAULT]. */
    val color: String = PointColors.DEFAULT,
)
