/*
 * Holds one immutable snapshot of everything the map screen shows: points, species, layers,
 * heatmap, offline regions, updates, tracking, search, sign-in and notices. Selection and
 * navigation are kept as ids, not copies. The derived getters resolve those ids against the
 * current lists on every read, so after a list is replaced they reflect the new contents.
 */
package pl.velrenex.ui.map

import pl.velrenex.data.offline.OfflineRegionState
import pl.velrenex.data.remote.AppVersionDto
import pl.velrenex.data.repository.HeatmapCell
import pl.velrenex.data.repository.Session
import pl.velrenex.data.repository.StandInsight
import pl.velrenex.domain.model.MushroomPoint
import pl.velrenex.domain.model.SearchResult
import pl.velrenex.domain.model.Species
import pl.velrenex.domain.model.SpeciesRanking
import pl.velrenex.location.UserLocation
import pl.velrenex.track.TrackSession
import pl.velrenex.track.TrackSummary

/**
 * The defaults give the first screen: the forest layer is on, the heatmap and pickers are hidden,
 * offline is Idle, and nothing is loading or selected. Being a data class, equality and copy cover
 * only these constructor fields, not the getters below.
 */
data class MapUiState(
    val points: List<MushroomPoint> = emptyList(),
    val species: List<Species> = emptyList(),
    val userLocation: UserLocation? = null,
    val hasLocationPermission: Boolean = false,
    val selectedPointId: String? = null,
    val navigationTargetId: String? = null,
    val draft: PointDraft? = null,
    val forestLayerVisible: Boolean = true,
    val heatmapVisible: Boolean = false,
    val heatmapCells: List<HeatmapCell> = emptyList(),
    val heatmapStandCount: Int = 0,
    val heatmapLoading: Boolean = false,
    val heatmapError: String? = null,
    val offlineState: OfflineRegionState = OfflineRegionState.Idle,
    val updateInfo: AppVersionDto? = null,
    val updateDownloading: Boolean = false,
    val updateReady: Boolean = false,
    val updateError: String? = null,
    val pendingSyncCount: Int = 0,
    val styleReady: Boolean = false,
    val compartmentLayerJson: String? = null,
    val insight: StandInsight? = null,
    val insightLoading: Boolean = false,
    val insightError: String? = null,
    val selectedSpeciesId: String? = null,
    val speciesSyncing: Boolean = false,
    val locationFixing: Boolean = false,
    val locationNote: String? = null,
    val trackSession: TrackSession = TrackSession("", 0L, 0, 0.0),
    val trackHistoryCount: Int = 0,
    val trackSummary: TrackSummary? = null,
    val trackError: String? = null,
    val ranking: List<SpeciesRanking> = emptyList(),
    val rankingLoading: Boolean = false,
    val rankingError: String? = null,
    val selectedStandJson: String? = null,
    val searchVisible: Boolean = false,
    val speciesPickerVisible: Boolean = false,
    val searchQuery: String = "",
    val searchLoading: Boolean = false,
    val searchResult: SearchResult? = null,
    val searchError: String? = null,
    val session: Session? = null,
    val authLoading: Boolean = false,
    val authError: String? = null,
    val authSkipped: Boolean = false,
    val notice: String? = null,
) {
    // This is null when no point carries selectedPointId. If several points share that id, the
    // first in list order wins. It is recomputed on each access.
    val selectedPoint: MushroomPoint? get() = points.firstOrNull { it.id == selectedPointId }

    // It resolves the same way as selectedPoint, but against species, so it becomes null if a
    // species sync drops the selected entry.
    val selectedSpecies: Species? get() = species.firstOrNull { it.id == selectedSpeciesId }

    /** Live navigation guidance, or null when not navigating or location unknown. */
    val guidance: NavigationGuidance?
        get() {
            // The target is resolved from points first, so a navigation id whose point has been
            // removed ends guidance instead of pointing at stale data.
            val target = points.firstOrNull { it.id == navigationTargetId } ?: return null
            // Without a known position there is no origin for distance or bearing, so no guidance
            // is produced.
            val here = userLocation?.position ?: return null
            // Both values are measured from the user's position toward the target. They are
            // recomputed on each read, so they follow every location update.
            return NavigationGuidance(
                target,
                here.distanceTo(target.position),
                here.bearingTo(target.position),
            )
        }
}
