/*
 * Renders the profile dialog in Compose: a plain notice when no user is signed in, otherwise a
 * form for bio, birth date and gender. The form seeds local state from the user object and passes
 * the edited values to onSave, running the birth date through toServerDate first. The caller does
 * the saving, logout and avatar picking through the callbacks, and controls the busy flag and
 * error text. The dialog keeps only the unsaved field values. AvatarCircle draws the avatar, or a
 * launcher drawable on a green background when the bitmap is missing or recycled.
 */
package pl.velrenex.ui.map

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.ResolverStyle
import pl.velrenex.R
import pl.velrenex.data.remote.AuthUserDto
import pl.velrenex.ui.theme.chamferedShape

/**
 * Gender codes offered as chips and sent to onSave; the list order is the order the chips appear
 * in.
 */
private val GENDERS = listOf("female", "male", "other")

/**
 * Any code other than female or male falls to the "other" label, including one that is not in
 * GENDERS.
 */
@Composable
private fun genderLabel(code: String): String = when (code) {
    "female" -> stringResource(R.string.gender_female)
    "male" -> stringResource(R.string.gender_male)
    else -> stringResource(R.string.gender_other)
}

/**
 * Callers learn about edits only through onSave; closing via the icon, Cancel or outside tap
 * discards unsaved field changes.
 */
@Composable
fun ProfileDialog(
    user: AuthUserDto?,
    avatar: Bitmap?,
    busy: Boolean,
    error: String?,
    onPickAvatar: () -> Unit,
    onSave: (bio: String, birthDate: String, gender: String) -> Unit,
    onLogout: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Without a signed-in user only a minimal dialog is shown.
    if (user == null) {
        // OK and the close icon both only dismiss; nothing can be edited or saved in this branch.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            title = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(R.string.profile_title))
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                }
            },
            text = { Text(stringResource(R.string.profile_not_logged_in)) },
            shape = chamferedShape(),
        )
        // The early return is what lets the code below treat user as non-null.
        return
    }
    // remember has no keys, so each field is seeded once when the dialog enters composition; a
    // later change to user does not overwrite typed values. Null fields start as empty strings.
    var bio by remember { mutableStateOf(user.bio.orEmpty()) }
    var birthDate by remember { mutableStateOf(user.birthDate.orEmpty()) }
    // A stored gender outside GENDERS selects no chip and is sent back unchanged unless a chip is
    // tapped.
    var gender by remember { mutableStateOf(user.gender.orEmpty()) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // While busy, Logout, Cancel and Save are disabled, so a request already in flight
                // cannot be started a second time from these buttons.
                TextButton(onClick = onLogout, enabled = !busy) {
                    Text(stringResource(R.string.profile_logout))
                }
                TextButton(onClick = onDismiss, enabled = !busy) {
                    Text(stringResource(android.R.string.cancel))
                }
                // Only the birth date is converted at save time; for example "1.2.2000" is sent as
                // "2000-02-01", while bio and gender pass through as typed.
                Button(
                    onClick = { onSave(bio, birthDate.toServerDate(), gender) },
                    enabled = !busy,
                ) {
                    Text(stringResource(R.string.profile_save))
                }
            }
        },
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.profile_title))
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Clipping before clickable keeps the press ripple inside the circle; both the
                    // avatar and the text link below call onPickAvatar.
                    AvatarCircle(
                        avatar = avatar,
                        size = 72.dp,
                        modifier = Modifier
                            .clip(CircleShape)
                            .clickable(onClick = onPickAvatar),
                    )
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        // An empty display name falls back to the email, so the email may appear
                        // on both lines.
                        Text(
                            user.displayName.ifEmpty { user.email },
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            user.email,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            stringResource(R.string.profile_change_avatar),
                            modifier = Modifier.clickable(onClick = onPickAvatar),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                // take(500) also truncates pasted text, so the counter never shows more than
                // 500/500.
                OutlinedTextField(
                    value = bio,
                    onValueChange = { bio = it.take(500) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.profile_bio)) },
                    supportingText = { Text("${bio.length}/500") },
                    maxLines = 5,
                    minLines = 3,
                )
                // Ten characters fit yyyy-MM-dd and dd.MM.yyyy; nothing is validated while typing,
                // only converted when Save is pressed.
                OutlinedTextField(
                    value = birthDate,
                    onValueChange = { birthDate = it.take(10) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.profile_birth_date)) },
                    placeholder = { Text(stringResource(R.string.profile_birth_date_hint)) },
                    singleLine = true,
                )
                Text(
                    stringResource(R.string.profile_gender),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tapping the selected chip leaves it selected, so once a chip is chosen the
                    // form offers no way back to an empty gender.
                    GENDERS.forEach { g ->
                        FilterChip(
                            selected = gender == g,
                            onClick = { gender = g },
                            label = { Text(genderLabel(g)) },
                        )
                    }
                }
                // The caller supplies the error text; it appears under the form and does not block
                // editing.
                if (error != null) {
                    Text(
                        error,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        shape = chamferedShape(),
    )
}

/**
 * The background colour shows around the padded placeholder and behind any transparent pixels in
 * the avatar image.
 */
@Composable
private fun AvatarCircle(avatar: Bitmap?, size: Dp, modifier: Modifier = Modifier) {
    // Android throws when drawing a recycled Bitmap, so a recycled one is handled like a missing
    // one.
    val safeBitmap = if (avatar?.isRecycled == false) avatar else null
    val bg = if (safeBitmap != null) MaterialTheme.colorScheme.surfaceVariant else Color(0xFF1B5E3F)
    // For the 72.dp avatar this gives about 9.36.dp on each side, shrinking the launcher
    // foreground inside the circle.
    val placeholderPadding = size * 0.13f
    Box(
        modifier = modifier
            .size(size)
            .background(bg),
        contentAlignment = Alignment.Center,
    ) {
        if (safeBitmap != null) {
            // Crop fills the square box; the caller's clip modifier is what makes it round.
            Image(
                bitmap = safeBitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Image(
                painter = painterResource(id = R.drawable.ic_launcher_foreground),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(placeholderPadding),
            )
        }
    }
}

// Normalizes a typed date to ISO yyyy-MM-dd; input that matches no known format is returned trimmed.
internal fun String.toServerDate(): String {
    val t = trim()
    // Blank input yields an empty string, so a cleared date is sent as "" rather than left
    // unchanged.
    if (t.isEmpty()) return ""
    // Formats are tried in order and the first one that parses wins. STRICT with uuuu rejects
    // impossible dates such as 31.02.2020, which then fall through to the raw return below.
    listOf(
        DateTimeFormatter.ISO_LOCAL_DATE,
        DateTimeFormatter.ofPattern("d.M.uuuu").withResolverStyle(ResolverStyle.STRICT),
        DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT),
    ).forEach { fmt ->
        try {
            // forEach is inline, so this return leaves toServerDate itself, not just the lambda.
            return LocalDate.parse(t, fmt).format(DateTimeFormatter.ISO_LOCAL_DATE)
        } catch (_: DateTimeParseException) {
        }
    }
    // For example "1990/03/05" matches none of the formats and is returned as typed, minus
    // surrounding spaces.
    return t
}
