/*
 * Theme options, each paired with its wire string.
 */
package pl.velrenex.domain.model

enum class ThemeMode(val wire: String) {
    SYSTEM("system"), LIGHT("light"), DARK("dark");

    companion object {
        /**
         * Null or unmatched text, such as "dim", falls back to SYSTEM.
         */
        fun fromWire(value: String?): ThemeMode = entries.firstOrNull { it.wire == value } ?: SYSTEM
    }
}
