/*
 * Shows an editable dialog for a basket draft that holds no state of its own: each edit builds a
 * copy of the draft and hands it to onChange, so the caller must keep the draft and pass the new
 * one back before the edit becomes visible. Saving, dismissing and the photo actions are left to
 * caller callbacks. speciesItem draws one chip per species, and rememberBasketPhoto decodes the
 * preview for the photo path stored in the draft.
 */
package pl.velrenex.ui.map

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import pl.velrenex.R
import pl.velrenex.domain.model.Species
import pl.velrenex.ui.theme.chamferedShape

/**
 * The draft goes back to the caller only through onChange, and onSave takes no argument. Whatever
 * draft the caller holds at that moment is therefore the one that gets saved.
 */
@Composable
internal fun BasketDraftDialog(
    draft: BasketDraft,
    species: List<Species>,
    loggedIn: Boolean,
    onChange: (BasketDraft) -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
    onTakePhoto: () -> Unit = {},
    onPickPhoto: () -> Unit = {},
    onClearPhoto: () -> Unit = {},
) {
    // Tapping outside the dialog runs the same onDismiss as the cancel button, so the two exits
    // cannot be told apart.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onSave) { Text("Zapisz") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Anuluj") } },
        title = { Text("Wąchanie (roboczo)") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                OutlinedTextField(
                    value = draft.name,
                    onValueChange = { onChange(draft.copy(name = it.take(200))) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nazwa (opcjonalnie)") },
                    singleLine = true,
                )

                // With an empty species list the label and the chip row are both left out, and a
                // species can then only be set by the caller.
                if (species.isNotEmpty()) {
                    Text(stringResource(R.string.map_pick_species), style = MaterialTheme.typography.labelMedium)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The items are addressed by index, and speciesItem reads species[index]
                        // itself, so the list must not change between layout and composition of a
                        // row.
                        items(species.size) { index ->
                            speciesItem(species, draft, onChange, index)
                        }
                    }
                }

                OutlinedTextField(
                    value = draft.note,
                    onValueChange = { onChange(draft.copy(note = it.take(4000))) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Odczuwalna wartość (odcień, cechy)") },
                    minLines = 2,
                )

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(R.string.basket_quantity, draft.quantity),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Decreasing is clamped at 1, so from 3 the value goes to 2, while at 1 it
                    // computes 0 and coerces back to 1. The lower bound holds only if the caller's
                    // initial quantity is at least 1.
                    IconButton(onClick = { onChange(draft.copy(quantity = (draft.quantity - 1).coerceAtLeast(1))) }) {
                        Icon(Icons.Filled.Remove, contentDescription = "mniej")
                    }
                    // Increasing has no upper bound in this dialog.
                    IconButton(onClick = { onChange(draft.copy(quantity = draft.quantity + 1)) }) {
                        Icon(Icons.Filled.Add, contentDescription = "więcej")
                    }
                    IconButton(onClick = onTakePhoto) { Icon(Icons.Filled.PhotoCamera, contentDescription = "zrób zdjęcie") }
                    IconButton(onClick = onPickPhoto) { Icon(Icons.Filled.PhotoLibrary, contentDescription = "wybierz z galerii") }
                }
                // The preview is remembered by path alone, because the extra key is always null
                // here. A new file at the same path therefore keeps the old bitmap.
                draft.photoPath?.let { path ->
                    rememberBasketPhoto(path, null)?.let { bitmap ->
                        Image(
                            bitmap = bitmap,
                            contentDescription = stringResource(R.string.draft_photo_preview),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(160.dp)
                                .clip(chamferedShape()),
                            contentScale = ContentScale.Crop,
                        )
                        // The clear button sits inside the bitmap branch, so it appears only when
                        // the preview decoded. A path that cannot be read shows neither the image
                        // nor the button.
                        TextButton(onClick = onClearPhoto) { Text(stringResource(R.string.clear_photo)) }
                    }
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Filled.VisibilityOff,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The choice between the two strings looks only at draft.latitude. A draft
                    // with a latitude but no longitude still shows the first message.
                    Text(
                        stringResource(
                            if (draft.latitude != null)
                                R.string.basket_location_hidden
                            else
                                R.string.basket_location_missing
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }

                // The notice only informs the user and disables nothing. Saving stays possible
                // whether or not the user is logged in.
                if (!loggedIn) {
                    Text(
                        stringResource(R.string.basket_not_logged_in),
                        color = MaterialTheme.colorScheme.tertiary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        },
        shape = chamferedShape(),
    )
}

/** The chip of species[index]: picking it sets the species and fills a blank name, as in PointDraftDialog. */
@Composable
private fun speciesItem(species: List<Species>, draft: BasketDraft, onChange: (BasketDraft) -> Unit, index: Int) {
    val item = species[index]
    // A chip counts as selected when its id equals draft.speciesId. Picking one fills the name
    // only if the name is blank, so a name of "  " is replaced by namePl. A typed name, or one
    // filled by an earlier pick, is kept when a different species is chosen.
    FilterChip(
        selected = draft.speciesId == item.id,
        onClick = { onChange(draft.copy(speciesId = item.id, name = draft.name.ifBlank { item.namePl })) },
        label = { Text(item.namePl) },
    )
}

/** The photo's preview, decoded once per [path] and [key]; null when the file can't be read. */
@Composable
private fun rememberBasketPhoto(path: String, key: Any?): ImageBitmap? =
    remember(path, key) { File(path).asPathBitmapOrNull() }
