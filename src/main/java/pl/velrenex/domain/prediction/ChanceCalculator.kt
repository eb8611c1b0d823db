package pl.velrenex.domain.prediction

import java.util.Calendar
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.roundToInt
import pl.velrenex.domain.model.ForestStand
import pl.velrenex.domain.model.Species
import pl.velrenex.domain.model.WeatherDay
import pl.velrenex.domain.model.WeatherRule

/**
 * Lokalny kalkulator szansy (tryb offline).
 *
 * ## Model
 *
 *     Szansa = Siedlisko × Klimat × Sezon × Społeczność
 *
 * Wynik jest przycinany do zakresu 0..1.
 *
 * Gdy brak danych pogodowych, czynnik Klimatu daje 0.5 — neutralny.
 */
object ChanceCalculator {

    /**
     * Calendar.MONTH is zero-based, so the default adds 1 to give the 1..12 range that
     * seasonFactor expects.
     */
    fun calculate(
        species: Species,
        stand: ForestStand,
        weather: List<WeatherDay>,
        positiveReports: Int = 0,
        negativeReports: Int = 0,
        month: Int = Calendar.getInstance().get(Calendar.MONTH) + 1,
    ): ChanceBreakdown {
        val habitatFactor = habitatFactor(species, stand)
        val weatherFactor = weatherFactor(species, weather)
        val seasonFactor = seasonFactor(species, month)
        val communityScore = communityFactor(positiveReports, negativeReports)
        val communityFactor = CommunityFactor(
            score = communityScore,
            positive = positiveReports,
            negative = negativeReports,
        )

        // The community factor can reach 1.6, so the product can exceed 1. For example, 0.8 × 0.9
        // × 1.0 × 1.6 = 1.152, which is capped at 1.0.
        val totalScore = clamp(
            habitatFactor.score * weatherFactor.score * seasonFactor * communityScore,
        )

        return ChanceBreakdown(
            speciesId = species.id,
            speciesName = species.namePl,
            score = totalScore,
            habitat = habitatFactor,
            weather = weatherFactor,
            season = seasonFactor,
            community = communityFactor,
        )
    }

    // ─── Siedlisko ───────────────────────────────────────────

    fun habitatFactor(species: Species, stand: ForestStand): HabitatFactor {
        val treeNote: String?
        val treeScore = if (species.trophicMode.needsHostTree) {
            val raw = species.hosts[stand.dominantTree.orEmpty().trim()]?.toDouble() ?: 0.0
            // Only a missing or blank tree is treated as neutral 0.5. A named tree that is not in
            // hosts scores 0.0.
            if (raw == 0.0 && stand.dominantTree.isNullOrBlank()) {
                treeNote = "brak danych o drzewostanie"
                0.5 // brak danych ⇒ 0,5
            } else {
                treeNote = null
                raw
            }
        } else {
            treeNote = "gatunek nie mykorzowy — drzewo towarzyszące nie jest warunkiem"
            1.0
        }

        val habitatScore = run {
            val raw = species.habitats[stand.habitatCode.orEmpty().trim()]?.toDouble() ?: 0.0
            // As with the tree, only a missing habitat code gets the neutral 0.6. An unknown code
            // scores 0.0.
            if (raw == 0.0 && stand.habitatCode.isNullOrBlank()) 0.6 else raw
        }

        val ageScore = when {
            // Brak wieku = neutralny (0.6), tak jak brak drzewostanu.
            stand.age == null -> 0.6
            else -> species.ageRanges
                .firstOrNull { stand.age in it.ageMin..it.ageMax }
                ?.weight
                ?.toDouble()
                ?: 0.2 // wiek poza modelowanym zakresem — słabe, nie zero
        }

        // Wagi czynników: dla gatunków niemykoryzowych drzewo (wynik 1.0)
        // ma wagę 0.2, a siedlisko przejmuje resztę.
        val wTree: Double
        val wHabitat: Double
        val wAge = 0.2
        // The weights sum to 1.0 in both branches (0.5+0.3+0.2 and 0.2+0.6+0.2), so raw is a
        // weighted average of the three scores.
        if (species.trophicMode.needsHostTree) {
            wTree = 0.5
            wHabitat = 0.3
        } else {
            wTree = 0.2
            wHabitat = 0.6
        }

        val raw = (treeScore * wTree) +
            (habitatScore * wHabitat) +
            (ageScore * wAge)

        return HabitatFactor(
            score = clamp(raw),
            tree = treeScore,
            habitat = habitatScore,
            age = ageScore,
            treeNote = treeNote,
        )
    }

    // ─── Klimat ──────────────────────────────────────────────

    fun weatherFactor(species: Species, weather: List<WeatherDay>): WeatherFactor {
        val rule = species.weatherRule
        // The last elements are treated as the most recent days, matching daysSinceRain, which
        // counts back from the end.
        val windowedWeather = if (weather.size <= rule.windowDays) {
            weather
        } else {
            weather.takeLast(rule.windowDays)
        }

        if (windowedWeather.isEmpty()) {
            return WeatherFactor(
                score = 0.5,
                rainMm = 0.0,
                rainDays = 0,
                tmeanC = 0.0,
                tminNightC = 0.0,
                humidity = 0.0,
                frostDays = 0,
                lagScore = 0.0,
                daysSinceRain = null,
            )
        }

        val rainMm = windowedWeather.sumOf { it.precipMm }
        val rainDays = windowedWeather.count { it.precipMm >= 1.0 }
        // Days without humidity are skipped. If all are missing, average() is NaN and falls back
        // to 0.0.
        val humidityAvg = windowedWeather
            .mapNotNull { it.humidity }
            .average()
            .takeUnless { it.isNaN() } ?: 0.0
        val tmeanC = windowedWeather
            .mapNotNull { it.tmeanC }
            .average()
            .takeUnless { it.isNaN() } ?: 0.0
        val tminC = windowedWeather
            .mapNotNull { it.tminC }
            .average()
            .takeUnless { it.isNaN() } ?: 0.0
        // A day without tminC never counts as frost.
        val frostDays = windowedWeather.count { (it.tminC ?: 99.0) <= 0.0 }

        // Krzywe dzwonowe czynników względem optimum, o różnej szerokości
        // poniżej i powyżej optimum.
        val humidityScore = bell(humidityAvg, rule.humidityOptimal, lowerWidth = 0.55, upperWidth = 0.25)
        val temperatureScore = bell(tmeanC, rule.tmeanOptimalC, lowerWidth = 0.6, upperWidth = 0.45)
        val rainScore = bell(rainMm, rule.rainMmOptimal, lowerWidth = 0.35, upperWidth = 0.75)

        // Warunki twarde — mnożnik: <1.0 gdy próg niespełniony.
        val rainCondition = if (rainMm < rule.rainMmMin) {
            // The 0.1 floor keeps a zero minimum from dividing by zero. For example, 6 mm against
            // a 10 mm minimum gives 0.6.
            clamp(rainMm / rule.rainMmMin.coerceAtLeast(0.1))
        } else {
            1.0
        }
        val rainDaysCondition = if (rule.rainDaysMin > 0) {
            clamp(rainDays.toDouble() / rule.rainDaysMin.toDouble())
        } else {
            1.0
        }
        val tminCondition = if (tminC < rule.tminNightMinC) {
            // For example, 3 °C against a 6 °C threshold gives 0.5. A negative mean against a
            // positive threshold clamps to 0.
            clamp(tminC / rule.tminNightMinC)
        } else {
            1.0
        }

        // Czynnik laga: dni od ostatniego opadu spełniającego własny
        // warunek rain_mm_min gatunku, porównane z lag_days.
        val lagBonus = lagFactor(weather, rule)

        val frostPenalty = if (rule.frostBlockDays > 0 && frostDays > rule.frostBlockDays) {
            // Each frost day over the limit removes 0.2, down to a floor of 0.4. With a limit of
            // 2, 3 days gives 0.8 and 5 days gives 0.4.
            1.0 - min(0.6, (frostDays - rule.frostBlockDays) * 0.2)
        } else {
            1.0
        }

        // Wagi klimatu:
        val wRain = 0.35
        val wHumidity = 0.25
        val wTemperature = 0.2
        // The four weights sum to 1.0, so perfect curves and met conditions give exactly 1.0. The
        // curves alone never drop raw below 0.2 before the multipliers.
        val wBase = 0.2 // stała część wyniku, niezależna od krzywych

        val raw = (
            (rainScore * wRain) +
                (humidityScore * wHumidity) +
                (temperatureScore * wTemperature) +
                wBase
            ) *
            rainCondition *
            rainDaysCondition *
            tminCondition *
            lagBonus *
            frostPenalty

        // The lag and daysSinceRain search up to 45 days of the full list, not just the climate
        // window.
        return WeatherFactor(
            score = clamp(raw),
            rainMm = round1(rainMm),
            rainDays = rainDays,
            tmeanC = round1(tmeanC),
            tminNightC = round1(tminC),
            humidity = round1(humidityAvg),
            frostDays = frostDays,
            lagScore = lagBonus,
            daysSinceRain = daysSinceRain(weather, rule.rainMmMin),
        )
    }

    /**
     * Czynnik laga 0..1:
     * 1.0 gdy ostatni opad pasuje do lag_days gatunku (±3 dni), niżej
     * im większa odległość od lag_days.
     *
     * Jeśli gatunek ma lagDays = 0, czynnik nie istnieje — zwraca 1.0.
     */
    fun lagFactor(weather: List<WeatherDay>, rule: WeatherRule): Double {
        if (rule.lagDays <= 0) return 1.0

        // A missing qualifying rain scores 0.25, below the farthest distance band (0.35).
        val dSince = daysSinceRain(weather, rule.rainMmMin)
            ?: return 0.25 // brak wystarczającego opadu w ostatnich 45 dniach

        // Progi odległości od lag_days.
        val distance = abs(dSince - rule.lagDays)
        // For example, lagDays 10 with the last rain 16 days ago gives a distance of 6, which
        // scores 0.85.
        return when (distance) {
            in 0..3 -> 1.0
            in 4..6 -> 0.85
            in 7..10 -> 0.6
            else -> 0.35
        }
    }

    /** Liczba dni od ostatniego opadu >= [rainMmMin] w ostatnich 45 dniach, null gdy brak. */
    fun daysSinceRain(weather: List<WeatherDay>, rainMmMin: Double): Int? {
        val laggedSearchWindow = if (weather.size > 45) weather.takeLast(45) else weather
        // Index 0 is the last element, so rain on that day counts as 0 days ago.
        laggedSearchWindow.asReversed().forEachIndexed { index, day ->
            if (day.precipMm >= rainMmMin) return index
        }
        return null
    }

    // ─── Sezon ───────────────────────────────────────────────

    /**
     * 1.0 w oknie sezonu; sąsiedni miesiąc = 0.4; reszta = 0.15.
     *
     * Sezony przechodzące przez przełom roku (seasonStart > seasonEnd)
     * obejmują miesiące od start do grudnia i od stycznia do end.
     */
    fun seasonFactor(species: Species, month: Int): Double {
        val seasonMonths = seasonMonths(species.seasonStartMonth, species.seasonEndMonth)
        if (month in seasonMonths) return 1.0
        val minDistance = seasonMonths.minOf { seasonMonth ->
            val directDistance = abs(seasonMonth - month)
            // Distance wraps around the year, so December and January are 1 apart. For example,
            // for season 5..9, month 4 gives 0.4 and month 12 gives 0.15.
            min(directDistance, 12 - directDistance)
        }

        return if (minDistance == 1) 0.4 else 0.15
    }

    /**
     * Lista miesięcy (1..12, styczeń=1) od [start] do [end] —
     * obsługuje przedział przechodzący przez przełom roku (np. 10→3).
     */
    fun seasonMonths(start: Int, end: Int): List<Int> = if (start <= end) {
        (start..end).toList()
    } else {
        // Przedział przez przełom roku, włącznie z miesiącami krańcowymi.
        (start..12).toList() + (1..end).toList()
    }

    // ─── Społeczność ─────────────────────────────────────────

    /**
     * Czynnik zgłoszeń: 1 + 0.6 × (pozytywne − negatywne) / suma,
     * w zakresie 0.4..1.6; bez zgłoszeń 1.0.
     */
    fun communityFactor(positive: Int, negative: Int): Double {
        if (positive == 0 && negative == 0) return 1.0
        val total = (positive + negative).coerceAtLeast(1)
        // For example, 3 positive and 1 negative give a ratio of 0.5, which yields a factor of
        // 1.3.
        val ratio = (positive - negative).toDouble() / total
        // 100% pozytywnych → ×1.60; 100% negatywnych → ×0.40; po równo → neutralne.
        return clamp(0.6 * ratio + 1.0, min = 0.4, max = 1.6)
    }

    // ─── Helpery numeryczne ──────────────────────────────────

    /**
     * Krzywa dzwonowa: 1.0 w optimum, szerokość poniżej optimum to
     * [lowerWidth], powyżej [upperWidth] — obie jako ułamek optimum.
     */
    private fun bell(value: Double, optimum: Double, lowerWidth: Double, upperWidth: Double): Double {
        val widthFraction = if (value < optimum) lowerWidth else upperWidth
        // The floor avoids division by zero when the optimum is 0. Then any value off the optimum
        // scores near 0.
        val sigma = (optimum * widthFraction).coerceAtLeast(1e-4)
        // For example, optimum 20, value 14 and lower width 0.6 give sigma 12 and z = −0.5, so the
        // score is about 0.88.
        val z = (value - optimum) / sigma
        return exp(-(z * z) / 2.0)
    }

    private fun clamp(value: Double, min: Double = 0.0, max: Double = 1.0): Double =
        value.coerceIn(min, max)

    /**
     * This rounds to one decimal for display only, e.g. 12.34 becomes 12.3. Scores use unrounded
     * values.
     */
    private fun round1(value: Double): Double =
        ((value * 10.0).roundToInt() / 10.0)
}
