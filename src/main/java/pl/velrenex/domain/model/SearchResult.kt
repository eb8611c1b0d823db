package pl.velrenex.domain.model

/**
 * Wynik lokalnego wyszukiwania.
 */
data class SearchResult(
    val mode: String,
    val query: String,
    val items: List<SearchItem>,
    val checked: Int,
    /** Powód pustego wyniku; może być null. */
    val reason: String?,
    val candidates: List<SearchSpeciesCandidate>,
    val disclaimer: String,
) {
    val isSpeciesSearch: Boolean get() = mode == "species"

    /**
     * Looks only at items, so a result with candidates still counts as empty.
     */
    fun isEmpty(): Boolean = items.isEmpty()
}
