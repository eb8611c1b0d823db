package pl.velrenex.domain.model

/**
 * How widely a spot is shared.
 */
enum class PointVisibility(val wireName: String) {
    /**
     * fromWire matches wire names case-sensitively, so "Public" falls back to PRIVATE.
     */
    PRIVATE("private"),
    FRIENDS("friends"),
    BLURRED("blurred"),
    PUBLIC("public");

    companion object {
        /** Unknown values fall back to the most private setting. */
        fun fromWire(value: String): PointVisibility =
            entries.firstOrNull { it.wireName == value } ?: PRIVATE
    }
}
