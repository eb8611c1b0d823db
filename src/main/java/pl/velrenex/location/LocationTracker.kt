/*
 * Supplies the device position to callers, either as a continuous flow or as a one-off fix, and
 * needs fine or coarse location permission. Play Services' fused provider is tried first, and the
 * system LocationManager is used when the fused source cannot start or has no cached fix. Each raw
 * Location is converted by toUserLocation. The flow and currentFix then drop any fix whose
 * accuracy radius exceeds USABLE_ACCURACY_METERS (500 m), while lastKnown returns the system fix
 * without that check.
 */
package pl.velrenex.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.tasks.await
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.location.UserLocation.Companion.USABLE_ACCURACY_METERS

/**
 * Źródło pozycji użytkownika — wymaga uprawnienia ACCESS_FINE_LOCATION lub ACCESS_COARSE_LOCATION.
 *
 * Podstawowa ścieżka to Google Play Services (FusedLocationProvider). Gdy nie da się z niej
 * skorzystać, przechodzimy na zwykły [android.location.LocationManager] frameworka Androida.
 * Błędy dostawców są tłumione przez `runCatching`, a wynik sprawdzany jawnie.
 */
@Singleton
class LocationTracker @Inject constructor(
    @ApplicationContext private val context: Context,
    private val client: FusedLocationProviderClient,
) {
    /**
     * Either grant is enough, so a coarse-only grant also passes and fixes may then be too
     * imprecise to survive the 500 m filter.
     */
    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /** Czy system ma włączone źródło fixa (GPS lub lokalizację sieciową). */
    fun isGpsEnabled(): Boolean {
        // A missing location service yields false rather than an exception.
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Ciągły strumień pozycji. Odrzuca fixy słabsze niż [UserLocation.USABLE_ACCURACY_METERS].
     * Najpierw próbuje Play Services; jeśli rejestracja się nie powiedzie, przechodzi na
     * LocationManager.
     */
    @SuppressLint("MissingPermission")
    fun locations(intervalMs: Long = 3_000L): Flow<UserLocation> = if (!hasPermission()) {
        // Permission is checked when locations() is called, not when the flow is collected;
        // without it the flow completes at once with no values.
        flowOf()
    } else {
        // The minimum interval is half the requested one, so the default 3000 ms allows updates
        // 1500 ms apart, and only after at least 2 m of movement.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, intervalMs)
            .setMinUpdateIntervalMillis(intervalMs / 2)
            .setMinUpdateDistanceMeters(2f)
            .setWaitForAccurateLocation(false)
            .build()
        callbackFlow {
            val callback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    // One result can carry a batch of locations, and each is filtered separately:
                    // a 40 m fix is sent, a 620 m fix is only logged.
                    result.locations.forEach { raw ->
                        val loc = raw.toUserLocation()
                        if (loc.accuracyMeters <= USABLE_ACCURACY_METERS) {
                            // trySend does not suspend inside the callback, and its result is not
                            // checked.
                            trySend(loc)
                        } else {
                            Log.d(TAG, "Odrzucono fix: ${loc.accuracyMeters} m")
                        }
                    }
                }
            }
            // Only an exception thrown by the registration call itself selects the fallback; the
            // returned task is not awaited.
            val started = runCatching {
                client.requestLocationUpdates(request, callback, context.mainLooper)
            }.isSuccess
            if (started) {
                // Keeps the producer open until the collector cancels, then unregisters the
                // callback.
                awaitClose { client.removeLocationUpdates(callback) }
            } else {
                Log.w(TAG, "FusedLocationProvider zawiódł, przechodzę na LocationManager")
                // The system flow's failure, such as no enabled provider, propagates to the
                // collector of locations.
                systemUpdates().collect { trySend(it) }
            }
        }
    }

    /**
     * Bieżący fix: ostatnia pozycja z Play Services, a gdy jej brak — zapamiętany fix systemowy.
     * Zwraca null, gdy fix jest mniej dokładny niż [UserLocation.USABLE_ACCURACY_METERS].
     */
    @SuppressLint("MissingPermission")
    suspend fun currentFix(): UserLocation? {
        if (!hasPermission()) return null
        // A failed task or a null last location both fall through to the system cache.
        val fix = runCatching { client.lastLocation.await() }
            .getOrNull()
            ?.toUserLocation()
            ?: systemLastKnown()
        // The same 500 m limit applies whichever source produced the fix.
        return fix?.takeIf { it.accuracyMeters <= USABLE_ACCURACY_METERS }
    }

    /** Ostatnia znana pozycja systemowa, bez filtrowania po dokładności. */
    @SuppressLint("MissingPermission")
    suspend fun lastKnown(): UserLocation? = systemLastKnown()

    /**
     * From the cached fixes of all enabled providers, it picks the one with the smallest accuracy
     * radius: GPS at 12 m wins over network at 30 m.
     */
    private fun systemLastKnown(): UserLocation? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null
        return runCatching {
            lm.getProviders(true)
                .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
                .minByOrNull { it.accuracy }
        }.getOrNull()?.toUserLocation()
    }

    /**
     * GPS is preferred over network, and the flow closes with an IllegalStateException when
     * neither is enabled.
     */
    @SuppressLint("MissingPermission")
    private fun systemUpdates(): Flow<UserLocation> = callbackFlow {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (lm == null) { close(IllegalStateException("Brak LocationManager")); return@callbackFlow }

        val provider = when {
            lm.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            else -> null
        } ?: run { close(IllegalStateException("Wszystkie dostawcy lokalizacji są wyłączeni")); return@callbackFlow }

        val listener = LocationListener { location ->
            val loc = location.toUserLocation()
            if (loc.accuracyMeters <= USABLE_ACCURACY_METERS) trySend(loc)
        }
        // A zero interval and zero distance request every update the provider delivers, dispatched
        // on the main looper.
        lm.requestLocationUpdates(provider, 0L, 0f, listener, context.mainLooper)
        // Unregistering runs when the collector cancels, and any error from it is ignored.
        awaitClose { runCatching { lm.removeUpdates(listener) } }
    }

    private companion object {
        const val TAG = "LocationTracker"
    }
}

/**
 * A fix without accuracy gets Float.MAX_VALUE, so every accuracy filter here rejects it; a missing
 * bearing becomes null and a null provider becomes "unknown".
 */
private fun Location.toUserLocation(): UserLocation =
    UserLocation(
        position = GeoPoint(latitude = latitude, longitude = longitude),
        bearingDegrees = if (hasBearing()) bearing.toDouble() else null,
        accuracyMeters = if (hasAccuracy()) accuracy else Float.MAX_VALUE,
        timestampEpochMs = time,
        provider = provider ?: "unknown",
    )
