/*
 * Renders a forest search dialog that keeps no state of its own. The caller passes in the query,
 * the loading flag, the result and the error, and hears about every change through the callbacks.
 * Typing and both chip groups only report a new query through onQueryChange. A search starts only
 * through onSearch, from the trailing icon or a suggestion chip. Below the field exactly one
 * status area shows, chosen in this order: loading, error, empty result, result list, then a hint.
 * Tapping a row passes the item and at most one species id to onUse.
 */
package pl.velrenex.ui.map

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.math.roundToInt
import pl.velrenex.domain.model.SearchItem
import pl.velrenex.domain.model.SearchResult

/**
 * Fixed quick-search phrases that mix mushroom names with habitat and tree names. They appear only
 * while the dialog is in its blank starting state.
 */
private val SUGGESTIONS = listOf(
    "borowik",
    "kurka",
    "koźlarz",
    "rydz",
    "borowik szyszynkowy",
    "bór świeży",
    "olszyna",
    "świerk",
    "brzoza",
    "bór sosnowy",
)

/**
 * result is null before any result is supplied. error is shown only when loading is false, because
 * the loading branch is checked first.
 */
@Composable
fun ForestSearchDialog(
    query: String,
    loading: Boolean,
    result: SearchResult?,
    error: String?,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onUse: (SearchItem, String?) -> Unit,
    onDismiss: () -> Unit,
) {
    // The confirm button and a dismiss request both call onDismiss, so closing has a single path
    // back to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Zamknij") } },
        title = { Text("Szukaj w lesie") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The icon calls onSearch only for a non-blank query while no search is running.
                // No keyboard action is attached, so pressing Enter does not search.
                OutlinedTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Czego szukasz?") },
                    placeholder = { Text("np. borowik, bór świeży") },
                    trailingIcon = {
                        IconButton(onClick = onSearch, enabled = !loading && query.isNotBlank()) {
                            Icon(Icons.Filled.Search, contentDescription = "Szukaj")
                        }
                    },
                )
                // Klik w podpowiedź wypełnia pole i od razu odpala szukanie.
                if (query.isBlank() && result == null && !loading) {
                    // isBlank also covers whitespace-only input, so a query of spaces still shows
                    // the suggestions.
                    Text("Szybkie podpowiedzi", style = MaterialTheme.typography.labelMedium)
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // onSearch takes no argument, so it sees the suggestion only if the caller
                        // stores the new query from onQueryChange before handling onSearch. Both
                        // calls run in that order within one click.
                        SUGGESTIONS.forEach { suggestion ->
                            FilterChip(
                                selected = false,
                                onClick = {
                                    onQueryChange(suggestion)
                                    onSearch()
                                },
                                label = { Text(suggestion) },
                            )
                        }
                    }
                }
                // Fraza pasuje do kilku gatunków: klik wstawia nazwę gatunku do pola.
                val candidates = result?.candidates?.takeIf { it.size > 1 }
                // A single candidate is treated like none, so this group appears only for an
                // ambiguous phrase. Picking a candidate replaces the query without searching. The
                // group can show alongside any status branch below, including the spinner.
                if (candidates != null) {
                    Text(
                        "Ta fraza pasuje do kilku gatunków:",
                        style = MaterialTheme.typography.labelMedium
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        candidates.forEach { candidate ->
                            FilterChip(
                                selected = false,
                                onClick = { onQueryChange(candidate.namePl) },
                                label = { Text(candidate.namePl) },
                            )
                        }
                    }
                }
                // The branches exclude each other in order. While loading is true, a stale result
                // or error stays hidden, and an error hides any result passed with it.
                if (loading) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        Text("Szukam…", style = MaterialTheme.typography.bodyMedium)
                    }
                } else if (error != null) {
                    Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                } else if (result != null && result.isEmpty()) {
                    // A non-null reason from the caller wins. Only a null reason falls back to the
                    // fixed 60 km message.
                    Text(
                        result.reason ?: "Brak wyników w promieniu 60 km.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else if (result != null) {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Gatunek przekazywany dalej tylko, gdy pierwszy wynik ma ocenę.
                        val speciesId = result.scoredSpeciesId()
                        // Every row passes the same speciesId, taken from the first item. A lower
                        // row without a score still forwards the first row's species, and if the
                        // first row is unscored, every row forwards null.
                        items(result.items) { item ->
                            SearchResultRow(item = item, onClick = {
                                onUse(item, speciesId)
                            })
                        }
                        // The count is the last lazy item, so it scrolls with the list and reports
                        // all items, not only the visible ones.
                        item {
                            Text(
                                "Wyników: ${result.items.size}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                } else {
                    // Reached when nothing is loading, there is no error and result is null.
                    Text(
                        "Wpisz frazę, żeby znaleźć najbliższe miejsca.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        },
    )
}

/**
 * Returns null when the list is empty, when the first item has no score, or when its speciesId is
 * null. Otherwise it returns the first item's speciesId: a scored first row with id "x" gives "x".
 */
private fun SearchResult.scoredSpeciesId(): String? =
    items.firstOrNull()?.takeIf { it.hasScore }?.speciesId

/**
 * Draws one tappable result card. Clipping before clickable keeps the ripple inside the rounded
 * corners, and padding after it keeps the padded margin tappable.
 */
@Composable
private fun SearchResultRow(
    item: SearchItem,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "${formatDistance(item.distanceKm)}  ${item.habitatLabel ?: "brak danych o siedlisku"}",
                style = MaterialTheme.typography.bodyMedium,
            )
            // hasScore alone picks the right side. A scored item with a null percent shows "0%",
            // and an unscored item shows an arrow.
            if (item.hasScore) {
                Text(
                    "${item.percent ?: 0}%",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Icon(Icons.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(16.dp))
            }
        }
        // Each optional part is appended only when present. With tree "sosna", age 60, rotationAge
        // 100 and area 2.36, the line reads "sosna • 60 lat / 100 • 2.4 ha". rotationAge is
        // appended after " / " whether or not age is present.
        Text(
            buildString {
                append(item.dominantTreeLabel ?: "brak gatunku drzewa")
                item.age?.let { append(" • $it lat") }
                item.rotationAge?.let { append(" / $it") }
                // Locale.US keeps a dot as the decimal separator whatever the device locale is.
                item.areaHa?.let { append(" • ${String.format(Locale.US, "%.1f ha", it)}") }
                item.speciesName?.let { append(" • szuka: $it") }
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        // The bar and the breakdown depend on score being non-null, which is checked separately
        // from hasScore. Progress receives the score unchanged, so it is read on a 0 to 1 scale.
        item.score?.let { score ->
            LinearProgressIndicator(
                progress = { score.toFloat() },
                modifier = Modifier.fillMaxWidth(),
            )
            // Each part is multiplied by 100 and truncated, not rounded, so 0.876 shows as 87%. A
            // missing part shows 0%.
            Text(
                "siedlisko ${((item.habitatScore ?: 0.0) * 100).toInt()}% • pogoda ${((item.weatherScore ?: 0.0) * 100).toInt()}%",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/** Below a kilometre in metres, e.g. "850 m"; farther with one decimal, e.g. "12.3 km". */
private fun formatDistance(km: Double): String =
    if (km < 1.0) "${(km * 1000).roundToInt()} m" else String.format(Locale.US, "%.1f km", km)
