/*
 * Picks the species note and name in the language of the JVM default locale, falling back toward
 * English and then the Polish fields, and sets the app-wide locale list through AppCompatDelegate.
 */
package pl.velrenex.ui.locale

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale
import pl.velrenex.domain.model.AppLocale
import pl.velrenex.domain.model.Species

fun localizedSpeciesNote(species: Species): String? {
    val lang = Locale.getDefault().language
    return when {
        // The blank check runs after the fallback chain, so a blank notesEn does not fall through
        // to notes; the result is simply null.
        lang == "en" -> species.notesEn ?: species.notes
        lang == "cs" -> species.notesCs ?: species.notesEn ?: species.notes
        else -> species.notes
    }?.takeIf { it.isNotBlank() }
}

fun localizedSpeciesName(species: Species): String? {
    val lang = Locale.getDefault().language
    return when {
        // Here each translation is blank-checked on its own, so a blank nameEn still falls back to
        // namePl.
        lang == "en" -> species.nameEn?.takeIf { it.isNotBlank() } ?: species.namePl
        lang == "cs" -> species.nameCs?.takeIf { it.isNotBlank() }
            ?: species.nameEn?.takeIf { it.isNotBlank() } ?: species.namePl
        else -> species.namePl
    }
}

fun applyAppLocale(mode: AppLocale) {
    val locales = when (mode) {
        // An empty locale list makes the app follow the system locale again.
        AppLocale.SYSTEM -> LocaleListCompat.getEmptyLocaleList()
        AppLocale.PL -> LocaleListCompat.forLanguageTags("pl-PL")
        AppLocale.EN -> LocaleListCompat.forLanguageTags("en")
        AppLocale.CS -> LocaleListCompat.forLanguageTags("cs")
    }
    AppCompatDelegate.setApplicationLocales(locales)
}
