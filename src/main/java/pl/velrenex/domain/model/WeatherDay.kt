package pl.velrenex.domain.model

/**
 * Pogoda z jednego dnia:
 *  - opady – dzienna suma, mm,
 *  - temperatura – dzienna średnia, °C,
 *  - temperatura minimalna ([tminC]), °C,
 *  - wilgotność względna – dzienna średnia, %.
 * Null = brak danych dla danego parametru.
 */
data class WeatherDay(
    val date: String,
    val precipMm: Double,
    val tmeanC: Double?, // średnia dobowa °C
    val tminC: Double?, // minimalna °C
    val humidity: Double? // średnia dobowa %
)
