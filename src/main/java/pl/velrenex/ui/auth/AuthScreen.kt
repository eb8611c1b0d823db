/*
 * Shows a full-screen login or registration form. The typed fields and the mode live in this
 * composable. The loading flag and error come from the caller, who also runs the request through
 * onLogin or onRegister. Back gestures and the close button both call onBack.
 */
package pl.velrenex.ui.auth

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import pl.velrenex.R

/** Czy ekran logowania pokazuje formularz logowania, czy rejestracji. */
private enum class AuthMode { LOGIN, REGISTER }

/** Logowanie i rejestracja; błąd z serwera pokazuje [errorMessage]. */
@Composable
fun AuthScreen(
    loading: Boolean,
    errorMessage: String?,
    onLogin: (email: String, password: String) -> Unit,
    onRegister: (email: String, password: String, displayName: String) -> Unit,
    onBack: () -> Unit,
) {
    // While composed, system back goes to onBack instead of the default handler.
    BackHandler(onBack = onBack)
    // rememberSaveable keeps the mode and all typed text, password included, across configuration
    // changes and process recreation.
    var mode by rememberSaveable { mutableStateOf(AuthMode.LOGIN) }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // The name survives switching back to login but is only sent on register.
    var name by rememberSaveable { mutableStateOf("") }
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.map_auth_prompt), style = MaterialTheme.typography.bodyMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chips only switch the mode; the typed fields are kept across switches.
                FilterChip(
                    selected = mode == AuthMode.LOGIN,
                    onClick = { mode = AuthMode.LOGIN },
                    label = { Text(stringResource(R.string.auth_login)) },
                )
                FilterChip(
                    selected = mode == AuthMode.REGISTER,
                    onClick = { mode = AuthMode.REGISTER },
                    label = { Text(stringResource(R.string.auth_register)) },
                )
            }
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text("E-mail") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Only the display is masked; the password value itself is plain text in state.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Hasło") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
            )
            // Shown only in register mode; the button does not check it, so register can send an
            // empty name.
            if (mode == AuthMode.REGISTER) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Nazwa") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Shown as the caller passes it; typing here does not clear it.
            if (errorMessage != null) {
                Text(errorMessage, color = MaterialTheme.colorScheme.error)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Enabled only when not loading, the email has a non-space character and the
                // password is non-empty. A password of spaces passes, an email of spaces does not.
                Button(
                    enabled = !loading && email.isNotBlank() && password.isNotEmpty(),
                    onClick = {
                        if (mode == AuthMode.LOGIN) onLogin(email, password) else onRegister(email, password, name)
                    },
                ) {
                    // The label follows the mode, using the same strings as the chips.
                    Text(stringResource(if (mode == AuthMode.LOGIN) R.string.auth_login else R.string.auth_register))
                }
                TextButton(onClick = onBack) { Text(stringResource(R.string.action_close)) }
                // The spinner sits beside the buttons while loading. The submit button is disabled
                // meanwhile, so a second request cannot start from here.
                if (loading) CircularProgressIndicator()
            }
        }
    }
}
