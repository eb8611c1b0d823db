package pl.velrenex.domain.model

/**
 * Parametry reguł pogodowych: progi opadów, temperatury i wilgotności,
 * dni przymrozkowe, opóźnienie oraz długość okna [windowDays].
 */
data class WeatherRule(
    /** Min. liczba dni z opadami. */
    val rainDaysMin: Int,
    /** Min. suma opadów [mm]. */
    val rainMmMin: Double,
    /** Optymalna suma opadów [mm]. */
    val rainMmOptimal: Double,
    /** Optymalna średnia dobowa temperatura [°C]. */
    val tmeanOptimalC: Double,
    /** Min. temperatura nocna [°C]. */
    val tminNightMinC: Double,
    /** Optymalna wilgotność [%]. */
    val humidityOptimal: Double,
    /** Liczba dni przymrozkowych blokujących. */
    val frostBlockDays: Int,
    /** Opóźnienie [dni]. */
    val lagDays: Int,
    /** Zakres wstecz dla opóźnienia [dni]. */
    val lagLookbackDays: Int,
    /** Okno bieżące [dni]. */
    val windowDays: Int
) {
    /**
     * Baseline values: the 21-day window fits inside the 28-day lag lookback, and the 20 mm
     * minimum is a third of the 60 mm optimum. The constructor checks none of these relations, so
     * other instances can break them.
     */
    companion object {
        /** Neutralny zestaw parametrów. */
        val NEUTRAL = WeatherRule(
            rainDaysMin = 5,
            rainMmMin = 20.0,
            rainMmOptimal = 60.0,
            tmeanOptimalC = 14.0,
            tminNightMinC = 5.0,
            humidityOptimal = 85.0,
            frostBlockDays = 1,
            lagDays = 7,
            lagLookbackDays = 28,
            windowDays = 21
        )
    }
}
