/*
 * Exercises the forest features through the running app: the species picker, loading and hiding
 * the compartment layer, and the stand card opened by tapping the map. Each test waits on state or
 * on map sources, then checks the Room tables behind them with count.
 */
package pl.velrenex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import pl.velrenex.data.repository.MapBounds
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.TrophicMode
import pl.velrenex.ui.map.MapLayers

/** Jobs 4, 5 and 6: species catalog and picker, forest layer, stand card with ranking. */
class ForestTest : AppTest() {
    /**
     * The centre of the map view in its own pixels, used as the tap point.
     */
    private fun centre() = mapView().let { it.width / 2f to it.height / 2f }

    @Test
    fun picksASpeciesFromTheCatalog() {
        // The catalog in state must hold every row of the species table before the picker opens.
        waitFor("catalog") { state.species.size == count("SELECT COUNT(*) FROM species") && state.species.isNotEmpty() }
        click("Wybierz gatunek")
        click("Kurka")
        click("Zapisz")
        waitFor("selection") { state.selectedSpeciesId == "cantharellus-cibarius" }
        waitForText("Kurka")
        // The catalog keeps each species' trophic mode, so boletus-edulis is mycorrhizal.
        assertEquals(TrophicMode.MYCORRHIZAL, state.species.first { it.id == "boletus-edulis" }.trophicMode)
    }

    @Test
    fun loadsCachesAndHidesTheForestLayer() {
        waitFor("style") { state.styleReady }
        click("Odśwież lasy")
        waitFor("stands on the map") { source(MapLayers.COMPARTMENTS_SOURCE).features.isNotEmpty() }
        // One layer refresh stores exactly one cache row.
        assertEquals(1, count("SELECT COUNT(*) FROM compartment_cache"))

        click("Warstwa lasów")
        // Hiding the layer empties the source, and showing it again refills it.
        waitFor("layer off") { source(MapLayers.COMPARTMENTS_SOURCE).features.isEmpty() }
        click("Warstwa lasów")
        waitFor("layer on") { source(MapLayers.COMPARTMENTS_SOURCE).features.isNotEmpty() }

        // A view wider than 0.6° fetches nothing; one outside Poland gets the notice.
        viewModel.refreshCompartmentLayer(MapBounds(20.2, 52.0, 21.2, 52.5))
        settle()
        assertEquals(1, count("SELECT COUNT(*) FROM compartment_cache"))
        viewModel.refreshCompartmentLayer(MapBounds(13.2, 52.4, 13.5, 52.6))
        waitForText("Ta apka działa tylko na terenie Polski. Poza granicą nie ma danych o lasach.")
    }

    @Test
    fun tapOpensTheStandCardWithRankingAndErrors() {
        waitFor("style") { state.styleReady }
        val (x, y) = centre()
        touchMap(x, y)
        waitForText("bór świeży • modrzew")
        waitFor("ranking") { state.ranking.isNotEmpty() }
        // The first ranked species is listed on the card by its Polish name, followed by a colon.
        waitForText("${state.ranking.first().namePl}: ", substring = true)
        // The inspected stand is saved as the single last_stand row, with id 0.
        assertEquals(1, count("SELECT COUNT(*) FROM last_stand WHERE id = 0"))

        // A species reloads the card with its chance.
        viewModel.pickSpecies("boletus-edulis")
        waitForText("Szansa: ", substring = true)
        assertNotNull(state.insight!!.chance)

        // This point has no stand, and the card says so.
        viewModel.inspectStandAt(GeoPoint(50.5, 20.5))
        waitForText("Brak wydzielenia w tym miejscu")
        viewModel.dismissInsight()
        settle()
        assertEquals(null, state.insight)
    }
}
