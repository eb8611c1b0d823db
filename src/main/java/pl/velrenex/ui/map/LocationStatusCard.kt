/*
 * Renders a card summarising one location fix: coordinates, rounded accuracy, provider, age once
 * it passes a minute, and an optional note. The caller owns the fix and the fixing flag. While
 * fixing is true the refresh button is disabled and shows a spinner; otherwise a tap calls
 * onRefresh. fix.isPrecise picks both the card colour and the GPS icon.
 */
package pl.velrenex.ui.map

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.GpsNotFixed
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Locale
import pl.velrenex.location.UserLocation
import kotlin.math.roundToInt

/**
 * Status bieżącej lokalizacji: współrzędne, szacowana dokładność fixa,
 * dostawca, wiek pozycji oraz przycisk ręcznego odświeżenia.
 *
 * Opcjonalna [note] jest wyświetlana pod spodem.
 */
@Composable
fun LocationStatusCard(
    fix: UserLocation,
    fixing: Boolean,
    note: String?,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once so that the container colour and the icon always agree.
    val precise = fix.isPrecise
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (precise) MaterialTheme.colorScheme.tertiaryContainer
            else MaterialTheme.colorScheme.surfaceVariant
        ),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = if (precise) Icons.Filled.GpsFixed else Icons.Filled.GpsNotFixed,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
                // The two leading spaces act as a gap after the icon, since the Row sets no
                // spacing.
                Text(
                    text = "  ${fix.position.latitude.format()}, ${fix.position.longitude.format()}",
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Disabling the button while fixing blocks repeated refresh requests until the
                // caller clears the flag.
                IconButton(onClick = onRefresh, enabled = !fixing) {
                    if (fixing) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(
                            Icons.Filled.MyLocation,
                            contentDescription = "Pobierz świeżą pozycję",
                        )
                    }
                }
            }
            // The age is computed when the card composes, so it only changes on recomposition. A
            // timestamp in the future would give a negative age, so it is clamped to 0.
            val ageSeconds = ((System.currentTimeMillis() - fix.timestampEpochMs) / 1000).coerceAtLeast(0)
            Text(
                text = buildString {
                    // The accuracy is rounded to the nearest whole metre, so 12.6 is shown as "13
                    // m".
                    append("Dokładność: ${fix.accuracyMeters.roundToInt()} m")
                    append(" • ${fix.provider}")
                    // Integer division truncates the age: 150 s is shown as "2 min temu", and
                    // exactly 60 s shows nothing.
                    if (ageSeconds > 60) append(" • ${ageSeconds / 60} min temu")
                },
                style = MaterialTheme.typography.labelMedium,
            )
            // Only a non-null note gets a line. An empty string still adds a Text.
            if (note != null) {
                Text(
                    text = note,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * Locale.US forces a dot as the decimal separator, so a comma locale cannot blur the comma between
 * latitude and longitude. For example, 52.2297 becomes "52.22970".
 */
private fun Double.format(): String =
    String.format(Locale.US, "%.5f", this)
