/*
 * Collects streamed location fixes. Each one logs the milliseconds elapsed since startedAt and is
 * written into the view model's localState.
 */
package pl.velrenex.ui.map

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import pl.velrenex.location.UserLocation

class LocationCollector(
    private val startedAt: Long,
    private val viewModel: MapViewModel,
) : FlowCollector<UserLocation> {
    override suspend fun emit(location: UserLocation) {
        // Diagnostyka: czas od startu nasłuchu lokalizacji.
        Log.d("MapLocation", "fix strumienia po ${SystemClock.elapsedRealtime() - startedAt} ms")
        // The update replaces only userLocation and keeps the rest of the screen state.
        viewModel.localState.update { it.copy(userLocation = location) }
    }
}
