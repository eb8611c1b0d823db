/*
 * Covers the chance heatmap and the forest search dialog through the running app, driving the UI
 * and the view model directly. The heatmap source mirrors state.heatmapCells and is recomputed
 * when a species is picked. The search takes a query and an anchor point, and it scores stands
 * when the query names a species. Opening a result shows the stand card and closes the search.
 */
package pl.velrenex

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.ui.map.MapLayers

/** Jobs 7 and 8: heatmap on and off, forest search and its results. */
class HeatmapSearchTest : AppTest() {
    /**
     * Opens the dialog, types the query and presses the search icon, settling after each step.
     */
    private fun search(query: String) {
        click("Szukaj w lesie")
        // The dialog shows once the screen state has joined the database's first answers.
        waitForText("Czego szukasz?")
        compose.onNodeWithText("Czego szukasz?").performTextInput(query)
        settle()
        compose.onNodeWithContentDescription("Szukaj").performClick()
        settle()
    }

    @Test
    fun heatmapFollowsTheSpeciesAndTurnsOff() {
        waitFor("catalog and style") { state.species.isNotEmpty() && state.styleReady }
        click("Mapa szans")
        waitFor("heat cells") { source(MapLayers.HEATMAP_SOURCE).features.isNotEmpty() }
        // Cell count before a species is picked; picking one changes the cells' top species but
        // not their number.
        val cells = state.heatmapCells.size

        viewModel.pickSpecies("cantharellus-cibarius")
        waitFor("cells for the species") { state.heatmapCells.all { it.topSpeciesId == "cantharellus-cibarius" } }
        assertEquals(cells, source(MapLayers.HEATMAP_SOURCE).features.size)

        click("Mapa szans")
        waitFor("heatmap off") { source(MapLayers.HEATMAP_SOURCE).features.isEmpty() }
        // With speciesCache emptied, turning the heatmap on shows the "Najpierw pobierz reguły
        // gatunków" notice instead of cells.
        viewModel.speciesCache.value = emptyList()
        click("Mapa szans")
        waitForText("Najpierw pobierz reguły gatunków")
    }

    @Test
    fun speciesSearchListsScoredStandsAndOpensOne() {
        waitFor("style") { state.styleReady }
        search("bo")
        // "bo" matches several species, so the dialog lists them instead of results; picking one
        // fills the query with that species' name.
        waitForText("Ta fraza pasuje do kilku gatunków:")
        waitForText("Boczniak ostrygowaty")
        click("Borowik szlachetny")
        compose.onNodeWithContentDescription("Szukaj").performClick()
        waitFor("species results") { state.searchResult?.query == "Borowik szlachetny" }
        val first = state.searchResult!!.items.first()
        // A species query scores stands, so the first result has a percentage, which also serves
        // as its label.
        assertTrue(first.hasScore)
        click("${first.percent}%")
        // Opening a result shows its stand, closes the search and selects that result's species.
        waitFor("stand card") { state.insight?.stand?.id == first.standId }
        assertEquals(false, state.searchVisible)
        assertEquals("boletus-edulis", state.selectedSpeciesId)
    }

    @Test
    fun searchNeedsAQueryAndAnAnchorInPoland() {
        // A blank query produces no result at all.
        viewModel.setSearchQuery("  ")
        viewModel.runSearch()
        assertNull(state.searchResult)
        search("olszyna")
        // A query with no match ends in a message naming the 60 km radius.
        waitForText("Nie znaleziono „olszyna” w promieniu 60 km")

        // The last inspected place comes before the map's centre.
        viewModel.inspectStandById(2001, GeoPoint(53.585, 17.86))
        viewModel.setSearchQuery("sosna")
        viewModel.runSearch()
        waitFor("forest results") { state.searchResult?.query == "sosna" }
        // Anchored at stand 2001's point, a query that names no species lists stands within 20 km,
        // without scores.
        assertTrue(state.searchResult!!.items.all { it.distanceKm < 20 && !it.hasScore })

        // Inspecting a place outside Poland moves the anchor there, and the same query now ends in
        // the Poland-only error.
        viewModel.inspectStandById(1, GeoPoint(52.52, 13.40))
        viewModel.runSearch()
        waitFor("Poland only") { state.searchError?.startsWith("Ta apka działa tylko") == true }
    }
}
