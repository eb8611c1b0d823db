/*
 * Shows a dialog that edits a mushroom-point draft without keeping any state of its own. Every
 * control builds a modified copy of `draft` and passes it to `onChange`, so the caller must store
 * that copy and pass it back in before the dialog shows the change. Save, cancel and photo actions
 * are only forwarded to callbacks. The photo preview comes from `draft.photoPath` through
 * `asPathBitmapOrNull`, and the `species` list supplies both the species chips and the edibility
 * notice at the bottom.
 */
package pl.velrenex.ui.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Remove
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
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pl.velrenex.R
import pl.velrenex.domain.model.Edibility
import pl.velrenex.domain.model.PointColors
import pl.velrenex.domain.model.PointVisibility
import pl.velrenex.domain.model.Species
import java.io.File

/** Loads an existing photo off disk into a small bitmap for the dialog preview; null if it can't be read. */
internal fun File.asPathBitmapOrNull(): ImageBitmap? = runCatching {
    // The first pass sets inJustDecodeBounds, so decodeFile fills in only outWidth and outHeight
    // and allocates no pixels. Those dimensions choose the sample size for the second pass.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(absolutePath, bounds)
    // Smallest power-of-two subsampling that brings the width down to 900 px.
    val sample = generateSequence(1) { it * 2 }.firstOrNull { bounds.outWidth / it <= 900 } ?: 1
    // Worked example: a width of 4000 gives 4000/1, 4000/2 and 4000/4 = 1000, all above 900, then
    // 4000/8 = 500, so the sample is 8. If the bounds pass fails, outWidth stays non-positive, the
    // first candidate (1) already passes, and the image is decoded at full size.
    val options = BitmapFactory.Options().apply {
        inSampleSize = sample
        // RGB_565 uses two bytes per pixel and has no alpha channel. That halves the memory of the
        // default ARGB_8888, and an opaque photo preview loses nothing.
        inPreferredConfig = Bitmap.Config.RGB_565
    }
    // decodeFile returns null when the file can't be decoded. Any exception thrown in the block is
    // caught by runCatching, and getOrNull turns it into null too.
    BitmapFactory.decodeFile(absolutePath, options)?.asImageBitmap()
}.getOrNull()

/**
 * The dialog never holds the draft, so `onSave` takes no arguments and relies on the caller
 * already having the latest copy from `onChange`. The three photo callbacks default to no-ops, so
 * their buttons still appear but do nothing unless the caller supplies them.
 */
@Composable
fun PointDraftDialog(
    draft: PointDraft,
    species: List<Species>,
    onChange: (PointDraft) -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
    onTakePhoto: () -> Unit = {},
    onPickPhoto: () -> Unit = {},
    onClearPhoto: () -> Unit = {},
) {
    // A tap outside the dialog, the back action and "Anuluj" all lead to `onDismiss`. Only
    // "Zapisz" calls `onSave`.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onSave) { Text("Zapisz") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Anuluj") } },
        title = { Text("Nowy punkt grzybowy") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The field shows `draft.name`, so typing shows up only after the caller feeds
                // back the copy sent on each keystroke.
                OutlinedTextField(
                    value = draft.name,
                    onValueChange = { onChange(draft.copy(name = it)) },
                    label = { Text("Nazwa grzyba") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )

                // With an empty species list the label and chip row are left out entirely, and the
                // notice below falls back to its no-species text.
                if (species.isNotEmpty()) {
                    Text("Gatunek", style = MaterialTheme.typography.labelMedium)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Tapping a chip sets speciesId, and it fills in the name from namePl only
                        // when the current name is blank. A name the user typed is kept. Tapping
                        // the selected chip again keeps it selected, so no chip clears the species
                        // once one is chosen.
                        items(species) { item ->
                            FilterChip(
                                selected = draft.speciesId == item.id,
                                onClick = {
                                    onChange(
                                        draft.copy(
                                            speciesId = item.id,
                                            name = draft.name.ifBlank { item.namePl },
                                        ),
                                    )
                                },
                                label = { Text(item.namePl) },
                            )
                        }
                    }
                }

                // Unlike the name field this one isn't singleLine, so it allows line breaks and
                // starts two lines tall.
                OutlinedTextField(
                    value = draft.note,
                    onValueChange = { onChange(draft.copy(note = it)) },
                    label = { Text("Notatka") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2,
                )

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Ilość: ${draft.abundance}", style = MaterialTheme.typography.bodyMedium)
                    // The plus button has no upper limit.
                    IconButton(onClick = { onChange(draft.copy(abundance = draft.abundance + 1)) }) {
                        Icon(Icons.Filled.Add, contentDescription = "Więcej")
                    }
                    // The minus button clamps at 1. From 3 it gives 2; from 1 it gives 0, which is
                    // coerced back to 1. A draft that arrives with 0 is raised to 1 by this
                    // button.
                    IconButton(onClick = { onChange(draft.copy(abundance = (draft.abundance - 1).coerceAtLeast(1))) }) {
                        Icon(Icons.Filled.Remove, contentDescription = "Mniej")
                    }
                    // Both photo buttons only notify the caller. A new picture appears only when a
                    // draft with a new photoPath comes back.
                    IconButton(onClick = onTakePhoto) {
                        Icon(Icons.Filled.CameraAlt, contentDescription = stringResource(R.string.draft_photo))
                    }
                    IconButton(onClick = onPickPhoto) {
                        Icon(Icons.Filled.PhotoLibrary, contentDescription = stringResource(R.string.draft_photo_gallery))
                    }
                }
                val path = draft.photoPath
                if (path != null) {
                    // Keyed on the path, so the file is decoded once per path during composition
                    // and not again when typing or other changes recompose the dialog.
                    val file = remember(path) { File(path) }
                    val bitmap = remember(path) { file.asPathBitmapOrNull() }
                    // When the file can't be decoded, both the preview and the remove button are
                    // hidden. The path stays in the draft, and no clear action is offered here.
                    if (bitmap != null) {
                        Image(
                            bitmap = bitmap,
                            contentDescription = stringResource(R.string.draft_photo_preview),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(160.dp)
                                .clip(RoundedCornerShape(12.dp)),
                            contentScale = ContentScale.Crop,
                        )
                        // The draft is not changed here. The caller's `onClearPhoto` has to supply
                        // a draft without the path.
                        TextButton(onClick = onClearPhoto) { Text(stringResource(R.string.draft_photo_remove)) }
                    }
                }

                // Whether the mushrooms were actually found at this spot.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both chips read one Boolean, so exactly one of them is always selected.
                    FilterChip(
                        selected = draft.found,
                        onClick = { onChange(draft.copy(found = true)) },
                        label = { Text(stringResource(R.string.draft_found_yes)) },
                    )
                    FilterChip(
                        selected = !draft.found,
                        onClick = { onChange(draft.copy(found = false)) },
                        label = { Text(stringResource(R.string.draft_found_no)) },
                        leadingIcon = { Icon(Icons.Filled.Close, contentDescription = null) },
                    )
                }
                // The hint appears only while "not found" is selected.
                if (!draft.found) {
                    Text(
                        stringResource(R.string.draft_found_hint),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                // Who sees it.
                Text("Widoczność", style = MaterialTheme.typography.labelMedium)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // One chip per enum entry, in declaration order. Selection is an equality
                    // check on `draft.visibility`, so exactly one chip is highlighted.
                    for (choice in PointVisibility.entries) {
                        FilterChip(
                            selected = draft.visibility == choice,
                            onClick = { onChange(draft.copy(visibility = choice)) },
                            label = { Text(visibilityLabel(choice)) },
                            leadingIcon = {
                                if (draft.visibility == choice) {
                                    // The check icon is drawn only inside the selected chip's
                                    // leadingIcon. The other chips get an empty slot.
                                    Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(18.dp))
                                }
                            },
                        )
                    }
                }

                // Pin colour picker.
                Text("Kolor pinezki", style = MaterialTheme.typography.labelMedium)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each palette entry is a hex string and a label. The label becomes the check
                    // icon's content description.
                    for ((hex, label) in PointColors.PALETTE) {
                        // Matching ignores case, so a stored colour in lower case still selects
                        // the palette entry written in upper case. A tap always stores the
                        // palette's own spelling.
                        val selected = draft.color.equals(hex, ignoreCase = true)
                        // android.graphics.Color.parseColor turns the hex into an ARGB int, and
                        // Compose's Color wraps it. parseColor throws on a string it can't parse,
                        // so every palette entry must be valid.
                        val color = androidx.compose.ui.graphics.Color(Color.parseColor(hex))
                        // The icon needs to read against its own fill, whatever
                        // colour the user picked — a yellow tint with a white
                        // check would disappear.
                        val onColor = if (Color.luminance(Color.parseColor(hex)) > 0.5f) {
                            androidx.compose.ui.graphics.Color.Black
                        } else {
                            androidx.compose.ui.graphics.Color.White
                        }
                        // clip comes before background and border, so both the fill and the
                        // outline follow the circle. An unselected swatch gets a thin white ring;
                        // the selected one gets a thicker ring in onSurface.
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(CircleShape)
                                .background(color)
                                .border(
                                    width = if (selected) 3.dp else 1.5.dp,
                                    color = if (selected) {
                                        MaterialTheme.colorScheme.onSurface
                                    } else {
                                        androidx.compose.ui.graphics.Color.White
                                    },
                                )
                                .clickable { onChange(draft.copy(color = hex)) },
                            contentAlignment = Alignment.Center,
                        ) {
                            if (selected) {
                                Icon(
                                    imageVector = Icons.Filled.Check,
                                    contentDescription = label,
                                    tint = onColor,
                                    modifier = Modifier.size(16.dp),
                                )
                            }
                        }
                    }
                }

                // `picked` is null when no species is chosen or when the stored id isn't in
                // `species`. Either way the notice shows only its generic text.
                val picked = species.firstOrNull { it.id == draft.speciesId }
                EdibilityNotice(picked)

                // Coordinates of the point.
                Text("${draft.position.latitude}, ${draft.position.longitude}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
    )
}

/**
 * The `when` is an expression over the enum, so it must cover every entry. Adding a
 * PointVisibility value breaks compilation until a label is added here.
 */
@Composable
private fun visibilityLabel(visibility: PointVisibility): String = when (visibility) {
    PointVisibility.PRIVATE -> stringResource(R.string.draft_visibility_private)
    PointVisibility.FRIENDS -> stringResource(R.string.draft_visibility_friends)
    PointVisibility.BLURRED -> stringResource(R.string.draft_visibility_blurred)
    PointVisibility.PUBLIC -> stringResource(R.string.draft_visibility_public)
}

/** Ostrzeżenia dla wybranego gatunku; bez gatunku tylko przypomnienie, że aplikacja nie ocenia jadalności. */
@Composable
private fun EdibilityNotice(species: Species?) {
    // With no species, only the no-advice line is shown, and `return@Column` leaves the lambda
    // early, skipping the rest.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (species == null) {
            Text(stringResource(R.string.safety_no_edibility_advice), style = MaterialTheme.typography.labelMedium)
            return@Column
        }
        // Only POISONOUS adds a warning. The protected-species warning is checked separately, so
        // both can appear, and the disclaimer always comes last.
        if (species.edibility == Edibility.POISONOUS) {
            Text(stringResource(R.string.safety_poisonous), color = MaterialTheme.colorScheme.error)
        }
        if (species.isProtected) {
            Text(stringResource(R.string.safety_protected_species), color = MaterialTheme.colorScheme.error)
        }
        Text(stringResource(R.string.safety_edibility_disclaimer), style = MaterialTheme.typography.labelMedium)
    }
}
