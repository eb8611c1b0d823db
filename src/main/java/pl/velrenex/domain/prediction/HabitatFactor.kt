package pl.velrenex.domain.prediction

/**
 * Holds the score with its tree, habitat and age components; treeNote defaults to null.
 */
data class HabitatFactor(
    val score: Double,
    val tree: Double,       // składowa drzewostanu
    val habitat: Double,    // składowa siedliska
    val age: Double,        // składowa wieku drzewostanu
    val treeNote: String? = null,
)
