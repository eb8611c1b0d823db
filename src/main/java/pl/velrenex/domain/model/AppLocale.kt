/*
 * Language options, each paired with its wire string.
 */
package pl.velrenex.domain.model

enum class AppLocale(val wire: String) {
    SYSTEM("system"), PL("pl"), EN("en"), CS("cs");

    companion object {
        /**
         * Null or unmatched text, such as "de", falls back to SYSTEM.
         */
        fun fromWire(value: String?): AppLocale =
            entries.firstOrNull { it.wire == value } ?: SYSTEM
    }
}
