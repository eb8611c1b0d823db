package pl.velrenex.data.repository

import pl.velrenex.data.remote.ChanceDto
import pl.velrenex.domain.prediction.ChanceBreakdown
import pl.velrenex.domain.prediction.CommunityFactor
import pl.velrenex.domain.prediction.HabitatFactor
import pl.velrenex.domain.prediction.WeatherFactor

/** Maps the chance-breakdown DTO onto the domain model; missing factors fall back to defaults. */
internal fun ChanceDto.toDomain(): ChanceBreakdown {
    // Any level of the factor tree may be null; each field falls back to its default on its own.
    val f = factors
    val h = f?.habitat
    val w = f?.weather
    val wd = w?.details
    // The score is clamped to 0..1, so 1.3 becomes 1.0 and -0.2 becomes 0.0. Missing season and
    // community scores default to 1.0, while missing habitat and weather values default to 0.0;
    // treeNote and daysSinceRain stay null.
    return ChanceBreakdown(
        speciesId = speciesId,
        speciesName = "",
        score = score.coerceIn(0.0, 1.0),
        habitat = HabitatFactor(
            score = h?.score ?: 0.0,
            tree = h?.tree ?: 0.0,
            habitat = h?.habitat ?: 0.0,
            age = h?.age ?: 0.0,
            treeNote = h?.details?.tree?.note,
        ),
        weather = WeatherFactor(
            score = w?.score ?: 0.0,
            rainMm = wd?.rainMm ?: 0.0,
            rainDays = wd?.rainDays ?: 0,
            tmeanC = wd?.tmeanC ?: 0.0,
            tminNightC = wd?.tminNightC ?: 0.0,
            humidity = wd?.humidity ?: 0.0,
            frostDays = wd?.frostDays ?: 0,
            lagScore = wd?.lagScore ?: 0.0,
            daysSinceRain = wd?.lagBestDay,
        ),
        season = f?.season?.score ?: 1.0,
        community = CommunityFactor(
            score = f?.community?.score ?: 1.0,
            positive = f?.community?.positive ?: 0,
            negative = f?.community?.negative ?: 0,
        ),
    )
}
