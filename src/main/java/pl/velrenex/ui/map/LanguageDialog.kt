/*
 * Shows a modal list of app language choices and reports taps back to the caller without holding
 * any state of its own. Which option looks selected depends only on the current argument, so the
 * caller must store the chosen locale and recompose with it. Picking an option does not call
 * onDismiss; only the Done button or a dismiss request does.
 */
package pl.velrenex.ui.map

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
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
    // Pairs each locale with its label resource; list order is the on-screen order, with the
    // system-default entry first.
    val options = listOf(
        AppLocale.SYSTEM to R.string.lang_system,
        AppLocale.PL to R.string.lang_pl,
        AppLocale.EN to R.string.lang_en,
        AppLocale.CS to R.string.lang_cs,
    )
    // The confirm button only dismisses, since every choice has already been reported through
    // onSelect.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = chamferedShape(),
        title = { Text(stringResource(R.string.language_title)) },
        text = {
            Column {
                // Each pair is destructured into the locale and its label resource id.
                options.forEach { (locale, labelRes) ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(locale) }
                            .padding(vertical = 8.dp),
                    ) {
                        // A row shows as selected when its locale equals current; the button's own
                        // click repeats the row's onSelect so either tap reports the same locale.
                        RadioButton(
                            selected = current == locale,
                            onClick = { onSelect(locale) },
                        )
                        // The label is resolved from resources when composed, so its text follows
                        // the configuration in effect at that time.
                        Text(
                            stringResource(labelRes),
                            modifier = Modifier.padding(start = 8.dp),
                        )
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.done)) } },
    )
}
