/*
 * Shows a plain informational dialog with a title and body, closed by its single button or a
 * dismiss request, both calling onDismiss.
 */
package pl.velrenex.ui.map

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import pl.velrenex.R
import pl.velrenex.ui.theme.chamferedShape

@Composable
fun ProDialog(onDismiss: () -> Unit) {
  // Only onDismiss is reported back, so the caller decides when to stop showing the dialog.
  AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.got_it)) } },
    title = { Text(stringResource(R.string.pro_title)) },
    text = {
      Text(stringResource(R.string.pro_body))
    },
    shape = chamferedShape(),
  )
}
