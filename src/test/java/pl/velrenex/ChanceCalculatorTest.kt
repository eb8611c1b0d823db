/*
 * Checks ChanceCalculator's factors one at a time against a species and a stand whose weights
 * match, so each test changes a single input through copy and reads the resulting factor. The
 * overall score is the product of the habitat, weather, season and community scores, clamped to at
 * most 1.0. Weather input comes from the weather helper, which places heavy rain a chosen number
 * of days before the last day and gives every other day 2 mm.
 */
package pl.velrenex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import pl.velrenex.domain.model.AgeRange
import pl.velrenex.domain.model.Edibility
import pl.velrenex.domain.model.ForestStand
import pl.velrenex.domain.model.Species
import pl.velrenex.domain.model.TrophicMode
import pl.velrenex.domain.model.WeatherDay
import pl.velrenex.domain.model.WeatherRule
import pl.velrenex.domain.prediction.ChanceCalculator

/** Job 17: the local chance model and each factor's branches. */
class ChanceCalculatorTest {
    /**
     * Tests copy this rule to change one threshold at a time: lagDays, tminNightMinC or
     * frostBlockDays.
     */
    private val rule = WeatherRule.NEUTRAL
    /**
     * Tree SO weighted 0.9, habitat BŚW 0.8, one age range 20–80 at full weight, season June to
     * October, mycorrhizal.
     */
    private val kurka = Species(
        "kurka", "Kurka", "Cantharellus cibarius", null, TrophicMode.MYCORRHIZAL, 6, 10, Edibility.EDIBLE, false, null,
        mapOf("SO" to 0.9f), mapOf("BŚW" to 0.8f), listOf(AgeRange(20, 80, 1.0f)), rule,
    )
    /**
     * The SO tree, BŚW habitat and age 50 each hit one of kurka's weights, so the base habitat
     * factor uses no neutral or zero fallback.
     */
    private val stand = ForestStand(1, "", null, null, "BŚW", null, "SO", null, 50, 100, 0.5, 10.0, null, null, null)

    /** [days] days of mild, damp weather, with rain of [rainMm] on the days [rainy] counted back from the last. */
    private fun weather(days: Int = 30, rainMm: Double = 25.0, rainy: Set<Int> = setOf(7), tmin: Double = 9.0) =
        List(days) { i -> WeatherDay("d$i", if (days - 1 - i in rainy) rainMm else 2.0, 14.0, tmin, 85.0) }

    @Test
    fun calculateMultipliesTheFactorsAndClamps() {
        val result = ChanceCalculator.calculate(kurka, stand, weather(), month = 8)
        val expected = result.habitat.score * result.weather.score * result.season * result.community.score
        assertEquals(expected, result.score, 1e-9)
        assertEquals(0.89, result.habitat.score, 1e-6)
        assertEquals(1.0, result.season, 0.0)
        // The 2 mm days do not count as rain, so the 25 mm day seven back is the last rain.
        assertEquals(7, result.weather.daysSinceRain)
        // Five positive reports lift the product above 1, which calculate clamps to exactly 1.0.
        assertEquals(1.0, ChanceCalculator.calculate(kurka, stand, weather(), positiveReports = 5, month = 8).score, 0.0)
    }

    @Test
    fun habitatTreatsMissingDataAsNeutralAndUnknownAsZero() {
        // Missing tree data gives the neutral 0.5 with a note, while a tree kurka has no weight
        // for gives 0.0; habitat and age follow the same pattern with 0.6 as the neutral value.
        val noTree = ChanceCalculator.habitatFactor(kurka, stand.copy(dominantTree = null))
        assertEquals(0.5, noTree.tree, 0.0)
        assertEquals("brak danych o drzewostanie", noTree.treeNote)
        assertEquals(0.0, ChanceCalculator.habitatFactor(kurka, stand.copy(dominantTree = "DB")).tree, 0.0)
        assertEquals(0.6, ChanceCalculator.habitatFactor(kurka, stand.copy(habitatCode = " ")).habitat, 0.0)
        assertEquals(0.0, ChanceCalculator.habitatFactor(kurka, stand.copy(habitatCode = "OL")).habitat, 0.0)
        assertEquals(0.6, ChanceCalculator.habitatFactor(kurka, stand.copy(age = null)).age, 0.0)
        // Age 120 lies beyond the 20–80 range and still scores 0.2, not zero.
        assertEquals(0.2, ChanceCalculator.habitatFactor(kurka, stand.copy(age = 120)).age, 1e-6)
        // Not mycorrhizal: the tree counts 1.0 at weight 0.2 and the habitat takes 0.6.
        val saprotroph = ChanceCalculator.habitatFactor(kurka.copy(trophicMode = TrophicMode.SAPROTROPH), stand)
        assertEquals(1.0, saprotroph.tree, 0.0)
        assertEquals(0.2 + 0.8 * 0.6 + 0.2, saprotroph.score, 1e-6)
    }

    @Test
    fun weatherWindowLagAndFrost() {
        // With no weather days at all, the factor is the neutral 0.5.
        assertEquals(0.5, ChanceCalculator.weatherFactor(kurka, emptyList()).score, 0.0)
        // Only the last windowDays count: old heavy rain is outside the window.
        val windowed = ChanceCalculator.weatherFactor(kurka, weather(rainMm = 100.0, rainy = setOf(25)) )
        // 42 mm is 21 days of 2 mm: the 100 mm day 25 back falls outside the window, which matches
        // the 21 frost days counted below.
        assertEquals(20 * 2.0 + 2.0, windowed.rainMm, 1e-9)
        // daysSinceRain still reaches past the window to the rain 25 days back.
        assertEquals(25, windowed.daysSinceRain)

        // The lag factor falls as the last rain recedes: 10 days back gives 1.0, 12 gives 0.85, 15
        // gives 0.6, 25 gives 0.35, and no rain gives 0.25; with lagDays 0 it is 1.0 even for an
        // empty list.
        assertEquals(1.0, ChanceCalculator.lagFactor(weather(rainy = setOf(10)), rule), 0.0)
        assertEquals(0.85, ChanceCalculator.lagFactor(weather(rainy = setOf(12)), rule), 0.0)
        assertEquals(0.6, ChanceCalculator.lagFactor(weather(rainy = setOf(15)), rule), 0.0)
        assertEquals(0.35, ChanceCalculator.lagFactor(weather(rainy = setOf(25)), rule), 0.0)
        assertEquals(0.25, ChanceCalculator.lagFactor(weather(rainy = emptySet()), rule), 0.0)
        assertEquals(1.0, ChanceCalculator.lagFactor(emptyList(), rule.copy(lagDays = 0)), 0.0)
        // Rain 50 days back is not found, so daysSinceRain gives null rather than 50.
        assertNull(ChanceCalculator.daysSinceRain(weather(days = 60, rainy = setOf(50)), 20.0))

        val mild = ChanceCalculator.weatherFactor(kurka, weather())
        val frosty = ChanceCalculator.weatherFactor(kurka.copy(weatherRule = rule.copy(tminNightMinC = -10.0)), weather(tmin = -1.0))
        // All 21 days in the window have tmin −1.0 and count as frost days, while the default 9.0
        // gives none.
        assertEquals(21, frosty.frostDays)
        assertEquals(0.0, mild.frostDays.toDouble(), 0.0)
        // frostBlockDays is the only difference between the two, so the ratio of 0.4 is the
        // multiplier that the frost days apply.
        assertEquals(0.4, frosty.score / ChanceCalculator.weatherFactor(kurka.copy(weatherRule = rule.copy(tminNightMinC = -10.0, frostBlockDays = 0)), weather(tmin = -1.0)).score, 1e-9)
    }

    @Test
    fun seasonWrapsTheYearAndCommunityStaysInItsRange() {
        val winter = kurka.copy(seasonStartMonth = 10, seasonEndMonth = 3)
        // A season that ends before it starts wraps through December.
        assertEquals(listOf(10, 11, 12, 1, 2, 3), ChanceCalculator.seasonMonths(10, 3))
        assertEquals(1.0, ChanceCalculator.seasonFactor(winter, 1), 0.0)
        // A month next to either end of the season scores 0.4, whether after it (April, November)
        // or before it (January for a February start); February, four months from both ends of
        // June–October, scores 0.15.
        assertEquals(0.4, ChanceCalculator.seasonFactor(winter, 4), 0.0)
        assertEquals(0.4, ChanceCalculator.seasonFactor(kurka, 11), 0.0)
        assertEquals(0.4, ChanceCalculator.seasonFactor(kurka.copy(seasonStartMonth = 2, seasonEndMonth = 5), 1), 0.0)
        assertEquals(0.15, ChanceCalculator.seasonFactor(kurka, 2), 0.0)

        // No reports leave the score at 1.0; positive reports raise it and negative ones lower it:
        // 4 positive give 1.6, 2 negative give 0.4, 3 positive with 1 negative give 1.3.
        assertEquals(1.0, ChanceCalculator.communityFactor(0, 0), 0.0)
        assertEquals(1.6, ChanceCalculator.communityFactor(4, 0), 1e-9)
        assertEquals(0.4, ChanceCalculator.communityFactor(0, 2), 1e-9)
        assertEquals(1.3, ChanceCalculator.communityFactor(3, 1), 1e-9)
    }
}
