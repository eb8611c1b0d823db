/*
 * Picks the top-level screen from the state of one Hilt-provided MapViewModel, which both the auth
 * and map screens share. The auth screen shows only when the user tapped the login button and no
 * session exists. Otherwise the map is shown, with a login button passed in only while there is no
 * session and auth was not skipped. The showAuth flag is remembered composition state that only
 * that button and onBack change.
 */
package pl.velrenex.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import pl.velrenex.ui.auth.AuthScreen
import pl.velrenex.ui.map.MapScreen
import pl.velrenex.ui.map.MapViewModel

/**
 * Gość może korzystać z mapy bez logowania; ekran logowania otwiera przycisk [TextButton].
 */
@Composable
fun VelrenexApp() {
    val viewModel: MapViewModel = hiltViewModel()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    var showAuth by remember { mutableStateOf(false) }

    // The null-session check means a successful login falls through to the map even though
    // showAuth is still true.
    if (showAuth && uiState.session == null) {
        AuthScreen(
            loading = uiState.authLoading,
            errorMessage = uiState.authError,
            onLogin = viewModel::login,
            onRegister = viewModel::register,
            onBack = { showAuth = false },
        )
        return
    }

    // Guest case: the trailing lambda hands MapScreen a button that sets showAuth.
    if (uiState.session == null && !uiState.authSkipped) {
        MapScreen(
            modifier = Modifier.fillMaxSize(),
            viewModel = viewModel,
        ) {
            TextButton(onClick = { showAuth = true }) {
                Text("Zaloguj się")
            }
        }
        return
    }

    MapScreen(
        modifier = Modifier.fillMaxSize(),
        viewModel = viewModel,
    )
}
