package pl.velrenex.domain.model

/**
 * Marker colors a user can pick for a point, with their display labels.
 */
object PointColors {

    /** Red — used when no known color is set. */
    const val DEFAULT: String = "#E53935"

    /**
     * Pairs of hex value and display label. normalize matches on the hex only and returns the
     * input with its original casing kept.
     */
    val PALETTE: List<Pair<String, String>> = listOf(
        "#E53935" to "Czerwony",
        "#FB8C00" to "Pomarańczowy",
        "#FDD835" to "Żółty",
        "#1E88E5" to "Niebieski",
        "#8E24AA" to "Fioletowy",
        "#D81B60" to "Różowy",
    )

    /** Returns the color when it is in [PALETTE] (case-insensitive), otherwise [DEFAULT]. */
    fun normalize(color: String?): String =
        if (color != null && PALETTE.any { it.first.equals(color, ignoreCase = true) }) color else DEFAULT
}
