/*
 * Sets up the app's Compose content under a light or dark theme taken from the stored theme mode.
 * It then asks at once for whichever permissions are not yet granted: location, and on API 33 and
 * up, notifications. Alerts for the last stored region are checked through the injected notifier
 * once the permissions are settled. That happens directly when nothing was missing, otherwise from
 * the permission callback, which also has the map view model re-read permission state and start
 * location updates.
 */
package pl.velrenex

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import pl.velrenex.alerts.AlertsNotifier
import pl.velrenex.alerts.RegionStore
import pl.velrenex.data.local.ThemePreferences
import pl.velrenex.domain.model.ThemeMode
import pl.velrenex.ui.VelrenexApp
import pl.velrenex.ui.map.MapViewModel
import pl.velrenex.ui.theme.DarkTokens
import pl.velrenex.ui.theme.LightTokens
import pl.velrenex.ui.theme.LocalVelrenexTokens

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var alertsNotifier: AlertsNotifier

    /** The map's view model, the one that VelrenexApp gets through hiltViewModel(). */
    private val mapViewModel: MapViewModel by viewModels()

    /**
     * After the answer, the map takes up the location permission, as its own request does, and
     * alerts for the stored region are checked (the notifier needs the permission).
     */
    private val permissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // The callback runs on any answer, grants and denials alike, so alerts are still
            // checked after a denial.
            mapViewModel.refreshPermissionState()
            mapViewModel.startLocationUpdates()
            checkAlerts()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once outside setContent, so recompositions keep collecting the same flow.
        val themeMode = ThemePreferences(applicationContext).mode
        setContent {
            // Until the flow emits, SYSTEM is assumed, so the first frame follows the device
            // setting.
            val mode by themeMode.collectAsState(initial = ThemeMode.SYSTEM)
            val dark = when (mode) {
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
            }
            MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
                // One dark flag picks both the Material color scheme and the app's own tokens, so
                // the two never disagree.
                CompositionLocalProvider(LocalVelrenexTokens provides if (dark) DarkTokens else LightTokens) {
                    VelrenexApp()
                }
            }
        }
        val missing = buildList {
            // Only the fine permission is tested, but fine and coarse are requested together.
            if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                add(Manifest.permission.ACCESS_FINE_LOCATION)
                add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices never
            // ask for it.
            if (Build.VERSION.SDK_INT >= 33 && !alertsNotifier.notificationPermissionGranted()) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        if (missing.isEmpty()) checkAlerts() else permissions.launch(missing.toTypedArray())
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    private fun checkAlerts() {
        // With no stored region nothing is launched; the coroutine is tied to the activity's
        // lifecycle and is cancelled with it.
        val region = RegionStore(applicationContext).lastRegion() ?: return
        lifecycleScope.launch { alertsNotifier.checkAndNotify(region.latitude, region.longitude, region.key) }
    }
}
