/*
 * Draws one species row of a lazy list by index, followed by a divider. SpeciesItemContent looks
 * up the species at that index and compares its id with the shared selectedId state. Every row
 * built from the same state reads and writes that single value, so selecting one row deselects any
 * other. AtlasRow lays out a radio button beside the two names and gives the row and the button
 * the same callback.
 */
package pl.velrenex.ui.map

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import pl.velrenex.domain.model.Species

class SpeciesItemContent(
    private val items: List<Species>,
    private val selectedId: MutableState<String?>,
) {
    // Not a composable function type: the Compose compiler can't lower a class implementing one.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the list must declare exactly items.size entries.
        val item = items[index]
        AtlasRow(
            item = item,
            isSelected = item.id == selectedId.value,
            // Tapping the selected row clears the selection, otherwise selects it
            onClick = { selectedId.value = if (item.id == selectedId.value) null else item.id },
        )
        // Emitted after every row, the last one included.
        HorizontalDivider()
    }
}

/** Wiersz katalogu: nazwa polska i łacińska, zaznaczenie wyboru. */
@Composable
internal fun AtlasRow(item: Species, isSelected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Uses the row's onClick, so tapping the button or the row has the same effect.
        RadioButton(selected = isSelected, onClick = onClick)
        Column {
            Text(item.namePl, style = MaterialTheme.typography.bodyLarge)
            Text(item.nameLat, style = MaterialTheme.typography.labelMedium, fontStyle = FontStyle.Italic)
        }
    }
}
