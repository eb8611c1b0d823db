package pl.velrenex.ui.map

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import pl.velrenex.R
import pl.velrenex.domain.model.AppLocale
import pl.velrenex.ui.theme.chamferedShape

/**
 * Picker for the in-app language. [current] is shown as selected; tapping an
 * option or its radio button passes that locale to [onSelect].
 */
@Composable
fun LanguageDialog(
    current: AppLocale,
    onSelect: (AppLocale) -> Unit,
    onDismiss: () -> Unit,
) {
    // Options appear in this order, and a locale left out of this list cannot be picked from the
    // dialog.
    val options = listOf(
        AppLocale.SYSTEM to R.string.lang_system,
        AppLocale.PL to R.string.lang_pl,
        AppLocale.EN to R.string.lang_en,
        AppLocale.CS to R.string.lang_cs,
    )
    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        shape = chamferedShape(),
        title = { Text(androidx.compose.ui.res.stringResource(R.string.language_title)) },
        text = {
            androidx.compose.foundation.layout.Column {
                // Selecting does not close the dialog; it stays open until onDismiss, from the
                // Done button or a tap outside.
                options.forEach { (locale, labelRes) ->
                    androidx.compose.foundation.layout.Row(
                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                        modifier = androidx.compose.ui.Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(locale) }
                            .padding(vertical = 8.dp),
                    ) {
                        // The radio takes its own taps, so it repeats onSelect. The mark moves
                        // only when the caller passes the new locale back as current.
                        androidx.compose.material3.RadioButton(
                            selected = current == locale,
                            onClick = { onSelect(locale) },
                        )
                        Text(
                            androidx.compose.ui.res.stringResource(labelRes),
                            modifier = androidx.compose.ui.Modifier.padding(start = 8.dp),
                        )
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(androidx.compose.ui.res.stringResource(R.string.done)) } },
    )
}
