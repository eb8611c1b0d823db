package pl.velrenex.ui.map

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import pl.velrenex.domain.model.Species

/**
 * Row content for a lazy list. All rows share one selectedId, so at most one row is selected at a
 * time.
 */
class SpeciesItemContent(
    private val items: List<Species>,
    private val selectedId: MutableState<String?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must be below items.size or this throws.
        val item = items[index]
        AtlasRow(
            item = item,
            isSelected = item.id == selectedId.value,
            // Tapping the selected row clears the selection, otherwise selects it
            onClick = { selectedId.value = if (item.id == selectedId.value) null else item.id },
        )
        HorizontalDivider()
    }
}
