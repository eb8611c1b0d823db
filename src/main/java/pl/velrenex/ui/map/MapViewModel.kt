package pl.velrenex.ui.map

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.maplibre.android.geometry.LatLngBounds
import pl.velrenex.alerts.RegionStore
import pl.velrenex.data.offline.OfflineRegionManager
import pl.velrenex.data.offline.OfflineRegionState
import pl.velrenex.data.remote.AppVersionDto
import pl.velrenex.data.repository.AuthRepository
import pl.velrenex.data.repository.CompartmentRepository
import pl.velrenex.data.repository.HeatmapRepository
import pl.velrenex.data.repository.MapBounds
import pl.velrenex.data.repository.PointRepository
import pl.velrenex.data.repository.SpeciesRepository
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.MushroomPoint
import pl.velrenex.domain.model.PointVisibility
import pl.velrenex.domain.model.Poland
import pl.velrenex.domain.model.SearchItem
import pl.velrenex.domain.model.Species
import pl.velrenex.location.LocationTracker
import pl.velrenex.location.UserLocation
import pl.velrenex.track.TrackRecorderService
import pl.velrenex.track.TrackRepository
import pl.velrenex.update.AppUpdater

internal val DEFAULT_CENTRE = GeoPoint(52.23, 21.01)

/** Czy widok mieści się w granicach Polski. */
internal fun MapBounds.isInPoland(): Boolean = Poland.contains(minLon, minLat, maxLon, maxLat)

/**
 * Czy widok zmienił się dostatecznie, by wysłać do serwera nowe zapytanie:
 * brak poprzedniego widoku albo przesunięcie którejś krawędzi o więcej
 * niż 30% szerokości lub wysokości bieżącego widoku.
 */
internal fun MapBounds.differsMeaningfullyFrom(
    previous: MapBounds?,
): Boolean {
    if (previous == null) return true

    // Example: a window 1.0° wide gives 0.3°, so moving either longitude edge by 0.31° triggers a
    // request.
    val nearEdgeLon = (maxLon - minLon) * 0.3 // 30% of window width/length
    val nearEdgeLat = (maxLat - minLat) * 0.3 // 30% of window width/length

    return abs(minLon - previous.minLon) > nearEdgeLon ||
        abs(maxLon - previous.maxLon) > nearEdgeLon ||
        abs(minLat - previous.minLat) > nearEdgeLat ||
        abs(maxLat - previous.maxLat) > nearEdgeLat
}

/** Krótki opis fixa: świeżość, dokładność i dostawca. */
internal fun UserLocation.note(): String {
    // Exactly 50 m still counts as precise.
    val accuracy =
        if (isPrecise) {
            "precyzyjny"
        } else {
            "dokładność ${accuracyMeters.toInt()} m"
        }
    // A fix under 60 s old counts as fresh, as does one timestamped in the future.
    val age = if (System.currentTimeMillis() - timestampEpochMs < 60_000) "świeży" else "stary"
    return "Fix $age • $accuracy • $provider"
}

/**
 * Centralny stan ekranu mapy. Łączy punkty użytkownika, reguły gatunków, warstwę wydzieleń,
 * sesję, ślady i stan draftu.
 */
@HiltViewModel
class MapViewModel @Inject constructor(
    private val repository: PointRepository,
    private val authRepository: AuthRepository,
    private val speciesRepository: SpeciesRepository,
    internal val compartments: CompartmentRepository,
    private val heatmap: HeatmapRepository,
    private val locationTracker: LocationTracker,
    private val offlineRegionManager: OfflineRegionManager,
    private val trackRepository: TrackRepository,
    private val updater: AppUpdater,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /** Bieżące pobieranie aktualizacji — nowe pobieranie anuluje poprzednie. */
    private var updateJob: Job? = null

    private fun checkForUpdate() {
        viewModelScope.launch {
            // A null result means there is no update, and the state is left untouched.
            val info = updater.check() ?: return@launch
            localState.update { it.copy(updateInfo = info) }
            // Plik ściągany w tle — gdy gotów, ekran oferuje instalację.
            startUpdateDownload(info)
        }
    }

    private fun startUpdateDownload(info: AppVersionDto) {
        // Cancelling first keeps an older download from overwriting the flags of the new one.
        updateJob?.cancel()
        updateJob = viewModelScope.launch {
            localState.update { it.copy(updateDownloading = true, updateReady = false, updateError = null) }
            runCatching {
                updater.download(info)
            }.onSuccess { apk ->
                localState.update { it.copy(updateDownloading = false, updateReady = true) }
                // When install returns false, updateInfo is kept (and updateReady stays
                // true), so installUpdate or retryUpdateDownload can still act on it.
                if (updater.install(apk)) {
                    localState.update { it.copy(updateInfo = null) }
                }
            }.onFailure { error ->
                localState.update {
                    // The fallback text is used when the exception carries no message.
                    it.copy(updateDownloading = false, updateError = error.message ?: "Nie udało się pobrać aktualizacji")
                }
            }
        }
    }

    fun retryUpdateDownload() {
        // This does nothing after dismissUpdate, because dismissUpdate clears updateInfo.
        localState.value.updateInfo?.let { startUpdateDownload(it) }
    }

    fun installUpdate() {
        if (updater.installPending()) localState.update { it.copy(updateInfo = null) }
    }

    fun dismissUpdate() {
        updateJob?.cancel()
        localState.update {
            it.copy(updateInfo = null, updateDownloading = false, updateReady = false, updateError = null)
        }
    }

    /** Lokalny stan ekranu, zmieniany przez akcje użytkownika. */
    internal val localState = MutableStateFlow(
        MapUiState(hasLocationPermission = locationTracker.hasPermission())
    )

    // Lista gatunków i stan logowania mają osobne przepływy wejściowe do combine().
    internal val speciesCache = MutableStateFlow<List<Species>>(emptyList())
    internal val authLocal = MutableStateFlow(AuthUiState())

    /** Sklejenie wejść do UiState. */
    val uiState: StateFlow<MapUiState> = MapUiStateFlow(arrayOf(
        repository.observeOwnPoints(),
        repository.observePendingSyncCount(),
        speciesCache,
        compartments.observeLayer(),
        authLocal,
        localState,
        trackRepository.session,
        trackRepository.tracks,
    )).stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = MapUiState(hasLocationPermission = locationTracker.hasPermission())
    )

    /**
     * Kotlin runs initializers in textual order, so this block must stay below localState,
     * speciesCache and authLocal; checkForUpdate and the collectors write to them.
     */
    init {
        viewModelScope.launch {
            // The heatmap reads speciesCache.value directly, so this collector must run for the
            // heatmap to have ids.
            speciesRepository.observeAll().collect(SpeciesCacheCollector(this@MapViewModel))
        }
        // Katalog gatunków ściągany od razu przy starcie.
        viewModelScope.launch { speciesRepository.refresh() }
        viewModelScope.launch { authRepository.observeSession().collect(SessionCollector(this@MapViewModel)) }
        // Sprawdzanie aktualizacji przy starcie mapy.
        checkForUpdate()
    }

    // region Logowanie

    fun login(email: String, password: String) {
        // The loading flag is set synchronously, before the coroutine starts, so the form reacts
        // immediately.
        authLocal.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            authRepository.login(email, password)
                .onSuccess { authLocal.update { state -> state.copy(loading = false, error = null) } }
                .onFailure { authLocal.update { state -> state.copy(loading = false, error = it.message) } }
        }
    }

    fun register(email: String, password: String, displayName: String) {
        authLocal.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            authRepository.register(email, password, displayName)
                .onSuccess { authLocal.update { state -> state.copy(loading = false, error = null) } }
                .onFailure { authLocal.update { state -> state.copy(loading = false, error = it.message) } }
        }
    }

    /** Chowa ekran logowania. */
    fun dismissAuth() {
        authLocal.update { it.copy(skipped = true) }
    }

    fun logout() {
        viewModelScope.launch { authRepository.logout() }
    }

    // endregion

    fun syncNow() {
        viewModelScope.launch {
            // These calls run one after another. If sync throws, the species refresh is skipped.
            repository.sync()
            speciesRepository.refresh()
        }
    }

    // region Ślad trasy

    /**
     * Włącza albo wyłącza nagrywanie śladu. Bez zgody na lokalizację albo przy wyłączonym GPS
     * nagrywanie nie rusza, a ekran dostaje komunikat.
     */
    fun toggleTrackRecording() {
        if (trackRepository.isRecording) {
            // The service is stopped before the summary is computed, so no fixes are added after
            // stopRecording.
            TrackRecorderService.stop(context)
            viewModelScope.launch {
                val summary = trackRepository.stopRecording()
                localState.update { it.copy(trackSummary = summary) }
            }
        } else {
            // Permission is checked before GPS. Either failure sets trackError and leaves the
            // service unstarted.
            if (!locationTracker.hasPermission()) {
                localState.update { it.copy(trackError = "Brak zgody na lokalizację — ślad nie ruszy") }
                return
            }
            if (!locationTracker.isGpsEnabled()) {
                localState.update { it.copy(trackError = "GPS jest wyłączony w ustawieniach telefonu") }
                return
            }
            // The old summary and error are cleared, so the screen does not show them during the
            // new recording.
            localState.update { it.copy(trackSummary = null, trackError = null) }
            TrackRecorderService.start(context)
        }
    }

    fun dismissTrackError() = localState.update { it.copy(trackError = null) }

    // endregion

    // region Wyszukiwanie

    /**
     * Wyszukiwanie wydzieleń wokół ostatnio sprawdzanego miejsca, pozycji użytkownika
     * albo domyślnego środka mapy.
     */
    fun openSearch() = localState.update { it.copy(searchVisible = true, searchResult = null, searchError = null) }
    fun closeSearch() = localState.update { it.copy(searchVisible = false) }
    fun setSearchQuery(query: String) = localState.update { it.copy(searchQuery = query) }

    fun runSearch() {
        val query = localState.value.searchQuery.trim()
        if (query.isEmpty()) return
        // Anchor precedence: the last inspected place, then the user's location, then
        // DEFAULT_CENTRE.
        val anchor = lastInspectedPosition
            ?: localState.value.userLocation?.position
            ?: DEFAULT_CENTRE
        // An anchor outside Poland sets an error and sends no request.
        if (!Poland.contains(anchor)) {
            localState.update { it.copy(searchError = Poland.OUT_OF_SCOPE_MESSAGE) }
            return
        }
        localState.update { it.copy(searchLoading = true, searchError = null) }
        viewModelScope.launch {
            compartments.search(anchor, query)
                .onSuccess {
                    localState.update { state -> state.copy(searchResult = it, searchLoading = false) }
                }.onFailure {
                    localState.update { state ->
                        state.copy(searchLoading = false, searchError = it.message ?: "Nie udało się wyszukać")
                    }
                }
        }
    }

    /** Kliknięcie w trafienie zamyka wyszukiwanie i otwiera wydzielenie tak jak kliknięcie na mapie. */
    fun useSearchResult(item: SearchItem, selectedSpeciesId: String?) {
        localState.update {
            // A null argument keeps the currently selected species.
            it.copy(selectedSpeciesId = selectedSpeciesId ?: it.selectedSpeciesId, searchVisible = false)
        }
        inspectStandById(item.standId, item.position, null)
    }

    // endregion

    fun onStyleReady() {
        localState.update { it.copy(styleReady = true) }
    }

    fun refreshPermissionState() {
        localState.update { it.copy(hasLocationPermission = locationTracker.hasPermission()) }
    }

    // region Reguły gatunków

    fun refreshSpecies() {
        localState.update { it.copy(speciesSyncing = true) }
        viewModelScope.launch {
            speciesRepository.refresh()
            localState.update { it.copy(speciesSyncing = false) }
        }
    }

    // endregion

    // region Warstwa leśna

    /** Ostatni widok, o którym wiemy — z niego ruszy warstwa przy pierwszym włączeniu. */
    private var lastVisibleBounds: MapBounds? = null

    /**
     * Obręb ostatniego zapytania o warstwę wydzieleń.
     * `null` = warstwa nie była jeszcze pobierana.
     */
    private var lastRequestedBounds: MapBounds? = null

    /** Widok szerszy niż [MAX_TILED_SPAN] w którejkolwiek osi — dla takiego nie pobieramy wydzieleń. */
    private fun isTooLarge(bounds: MapBounds): Boolean =
        bounds.maxLon - bounds.minLon > MAX_TILED_SPAN || bounds.maxLat - bounds.minLat > MAX_TILED_SPAN

    /**
     * Zapamiętuje widoczny obręb. Po pierwszym pobraniu warstwy dociąga ją też przy
     * każdym ruszeniu mapy.
     */
    fun noteVisibleBounds(bounds: MapBounds) {
        lastVisibleBounds = bounds
        // lastRequestedBounds doubles as the "layer started" flag: before the first fetch, moving
        // the map only remembers the view and requests nothing.
        if (lastRequestedBounds != null) refreshCompartmentLayer(bounds)
    }

    /**
     * Dociąga wydzielenia z widocznego obrębu — tylko gdy obręb wyraźnie różni się
     * od ostatniego zapytania.
     */
    fun refreshCompartmentLayer(bounds: MapBounds) {
        if (!bounds.differsMeaningfullyFrom(lastRequestedBounds)) return
        lastVisibleBounds = bounds
        // Zapytanie zapamiętujemy, zanim przyjdzie wynik.
        lastRequestedBounds = bounds
        if (!bounds.isInPoland()) {
            localState.update { it.copy(notice = Poland.OUT_OF_SCOPE_MESSAGE) }
            return
        }
        // Too-large views skip both the layer fetch and the heatmap refresh below. For example, a
        // view from longitude 19.0 to 19.7 spans 0.7 degrees, which exceeds 0.6, so nothing is
        // loaded.
        if (isTooLarge(bounds)) return
        viewModelScope.launch { compartments.refreshLayer(bounds) }
        // Widoczna heatmapa odświeżana razem z warstwą.
        if (localState.value.heatmapVisible) refreshHeatmap(bounds)
    }

    fun setForestLayerVisible(visible: Boolean) {
        localState.update { it.copy(forestLayerVisible = visible) }
        // Włączenie bez wcześniejszego startu = odpal warstwę dla ostatnio widzialnego obrębu.
        if (visible && lastRequestedBounds == null) {
            lastVisibleBounds?.let { refreshCompartmentLayer(it) }
        }
    }

    // endregion

    // region Heatmapa

    /** Włącza albo wyłącza heatmapę; przy włączeniu dociąga ją dla ostatniego widoku. */
    fun toggleHeatmap() {
        val turningOn = !localState.value.heatmapVisible
        localState.update { it.copy(heatmapVisible = turningOn) }
        // With no bounds noted yet, turning the heatmap on only flips the flag; cells appear on
        // the next refresh.
        if (turningOn) lastVisibleBounds?.let(::refreshHeatmap)
    }

    /** Dociąga heatmapę dla obrębu, z uwzględnieniem wybranego gatunku (`selectedSpeciesId`). */
    fun refreshHeatmap(bounds: MapBounds) {
        // Storing the bounds here means a later toggleHeatmap or selectSpecies reuses this area.
        lastVisibleBounds = bounds
        if (!bounds.isInPoland()) {
            localState.update { it.copy(notice = Poland.OUT_OF_SCOPE_MESSAGE) }
            return
        }
        // The heatmap is requested for every cached species id. It is filtered by the selected one
        // only through the third argument.
        val speciesIds = speciesCache.value.map { it.id }
        // An empty cache, for example before the first species refresh finishes, gives a notice
        // instead of a request.
        if (speciesIds.isEmpty()) {
            localState.update { it.copy(notice = "Najpierw pobierz reguły gatunków") }
            return
        }
        localState.update { it.copy(heatmapLoading = true, notice = null) }
        viewModelScope.launch {
            // selectedSpeciesId is read inside the coroutine, so it reflects the state at launch
            // time.
            heatmap.load(bounds, speciesIds, localState.value.selectedSpeciesId)
                .onSuccess { layer ->
                    localState.update {
                        it.copy(
                            heatmapCells = layer.cells,
                            heatmapStandCount = layer.standCount,
                            heatmapLoading = false
                        )
                    }
                }.onFailure { error ->
                    localState.update { it.copy(notice = error.message, heatmapLoading = false) }
                }
        }
    }

    // endregion

    // region GPS

    private var locationJob: Job? = null

    /**
     * Jednorazowy strzał na "znajdź mnie" — bez żywego śledzenia. Wynik ląduje w
     * `userLocation`, a wokół pozycji od razu dociągamy wydzielenia.
     */
    fun requestFreshFix() {
        localState.update { it.copy(locationFixing = true, locationNote = null) }
        viewModelScope.launch {
            val fix = locationTracker.currentFix()
            if (fix == null) {
                localState.update {
                    it.copy(
                        locationFixing = false,
                        locationNote = if (locationTracker.isGpsEnabled()) {
                            "Nie udało się namierzyć pozycji — poczekaj na lepszy fix"
                        } else {
                            "GPS jest wyłączony w ustawieniach telefonu"
                        }
                    )
                }
                return@launch
            }
            val fixBounds = MapBounds.around(fix.position)
            // Pointing lastVisibleBounds at the fix area makes later layer or heatmap toggles
            // start from the user's position.
            lastVisibleBounds = fixBounds
            localState.update { it.copy(userLocation = fix, locationFixing = false, locationNote = fix.note()) }
            // Znając miejsce, dobierz wydzielenia od ręki — nie czekając na najbliższe ruszenie mapą.
            refreshCompartmentLayer(fixBounds)
        }
    }

    /** Startuje subskrypcję lokalizacji. Gdy subskrypcja już trwa, kolejne wywołanie nic nie robi. */
    fun startLocationUpdates() {
        if (!locationTracker.hasPermission()) return
        // Once the job has finished or been cancelled, a new call starts a fresh subscription.
        if (locationJob?.isActive == true) return
        locationJob = viewModelScope.launch {
            val startedAtMs = SystemClock.elapsedRealtime()
            // The seed is taken only when no location is known yet. Live fixes below always
            // overwrite it.
            if (localState.value.userLocation == null) {
                val seed = locationTracker.currentFix()
                Log.d("MapLocation", "seed=${seed != null} po ${SystemClock.elapsedRealtime() - startedAtMs} ms")
                if (seed != null) localState.update { it.copy(userLocation = seed) }
            }
            locationTracker.locations().collect(LocationCollector(startedAtMs, this@MapViewModel))
        }
    }

    fun stopLocationUpdates() {
        locationJob?.cancel()
        viewModelScope.launch {
            // A null last-known location leaves the current userLocation untouched.
            val lastKnown = locationTracker.lastKnown()
            if (lastKnown != null) localState.update { it.copy(userLocation = lastKnown) }
        }
    }

    // endregion

    // region Punkty — selekcja, prowadzenie, edycja, zapis

    fun selectPoint(id: String?) {
        localState.update {
            it.copy(
                selectedPointId = id,
                insight = null,
                insightError = null,
                ranking = emptyList(),
                rankingError = null,
                selectedStandJson = null
            )
        }
    }

    fun startNavigation(pointId: String?) {
        localState.update { it.copy(navigationTargetId = pointId) }
    }

    // endregion

    // region Wydzielenie (Insight)

    /** Ostatnio sprawdzane miejsce — po zmianie gatunku karta liczona jest od nowa. */
    private var lastInspectedPosition: GeoPoint? = null
        set(value) {
            field = value
            // The place the user picked is where the alerts look for conditions.
            if (value != null) RegionStore(context).set(value, "Twój rejon")
        }

    /** Sprawdza, jaki las jest w danym miejscu na mapie. */
    fun inspectStandAt(position: GeoPoint) {
        if (!Poland.contains(position)) {
            localState.update { it.copy(insightError = Poland.OUT_OF_SCOPE_MESSAGE) }
            return
        }
        lastInspectedPosition = position
        loadInsight(position, localState.value.selectedSpeciesId)
    }

    /** Kliknięcie w wydzielenie na mapie: ranking i karta wydzielenia ładują się równolegle. */
    fun inspectStandById(standId: Long, clickedAt: GeoPoint, featureJson: String? = null) {
        // The position is stored without a Poland check, so a later species change reloads the
        // card for this point.
        lastInspectedPosition = clickedAt
        localState.update {
            it.copy(
                insightLoading = true,
                insightError = null,
                ranking = emptyList(),
                rankingLoading = true,
                rankingError = null,
                selectedStandJson = featureJson
            )
        }
        // Both children run in parallel under one parent. Each clears only its own loading flag,
        // so a failed ranking does not hide a successful card, and the reverse also holds.
        viewModelScope.launch {
            launch { StandRankingLoader(this@MapViewModel, standId).load() }
            launch {
                // The species is read when this child starts, not when the stand was clicked.
                StandInsightLoader(this@MapViewModel, standId, clickedAt).load()
            }
        }
    }

    /** Ranking gatunków dla wydzielenia. */
    fun loadRanking(standId: Long) {
        localState.update { it.copy(rankingLoading = true, rankingError = null) }
        viewModelScope.launch {
            compartments.rankForStand(standId)
                .onSuccess { rankings ->
                    localState.update { it.copy(ranking = rankings, rankingLoading = false) }
                }
                .onFailure { error ->
                    localState.update { it.copy(rankingLoading = false, rankingError = error.message ?: "Nie udało się policzyć szans") }
                }
        }
    }

    /** Zmiana wybranego gatunku odświeża kartę wydzielenia i heatmapę. */
    fun selectSpecies(speciesId: String?) {
        localState.update { it.copy(selectedSpeciesId = speciesId) }
        // This reloads the card, and through loadInsight also the ranking, for the last inspected
        // place. Nothing happens after dismissInsight has cleared it.
        lastInspectedPosition?.let { loadInsight(it, speciesId) }
        if (localState.value.heatmapVisible) lastVisibleBounds?.let(::refreshHeatmap)
    }

    fun openSpeciesPicker() = localState.update { it.copy(speciesPickerVisible = true) }
    fun closeSpeciesPicker() = localState.update { it.copy(speciesPickerVisible = false) }

    fun pickSpecies(speciesId: String?) {
        selectSpecies(speciesId)
        closeSpeciesPicker()
    }

    private fun loadInsight(position: GeoPoint, speciesId: String?) {
        // The card's loading flag is set before the request, so the card shows progress at once.
        localState.update { it.copy(insightLoading = true, insightError = null) }
        viewModelScope.launch {
            compartments.insightAt(position, speciesId)
                .onSuccess { insight ->
                    localState.update { it.copy(insight = insight, insightLoading = false) }
                    // Po karcie od razu liczymy ranking dla tego wydzielenia.
                    loadRanking(insight.stand.id)
                }
                .onFailure { error ->
                    Log.d("Insight", "brak wydzielenia: ${error.message}")
                    localState.update { it.copy(insightLoading = false, insightError = error.message ?: "Brak danych o tym wydzieleniu") }
                }
        }
    }

    fun dismissInsight() {
        // Clearing this stops species changes from reloading the card, and lets runSearch fall
        // back to the user location.
        lastInspectedPosition = null
        localState.update {
            it.copy(
                insight = null,
                insightLoading = false,
                insightError = null,
                ranking = emptyList(),
                rankingLoading = false,
                rankingError = null,
                selectedStandJson = null
            )
        }
    }

    // endregion

    fun onMapLongPress(position: GeoPoint) {
        localState.update {
            it.copy(
                draft = PointDraft(
                    id = UUID.randomUUID().toString(),
                    position = position,
                    name = "",
                    note = "",
                    abundance = 1,
                    visibility = PointVisibility.PRIVATE,
                    photoPath = null,
                    observedAtEpochMs = System.currentTimeMillis(),
                    speciesId = it.selectedSpeciesId
                )
            )
        }
    }

    fun onDraftChanged(draft: PointDraft) {
        localState.update { it.copy(draft = draft) }
    }

    /** Ustawia ścieżkę zdjęcia w bieżącym drafcie, jeśli draft istnieje. */
    fun setDraftPhoto(path: String?) {
        localState.update { it.copy(draft = it.draft?.copy(photoPath = path)) }
    }

    fun dismissDraft() {
        localState.update { it.copy(draft = null) }
    }

    fun saveDraft() {
        // With no open draft, saving does nothing.
        val draft = localState.value.draft ?: return
        // A speciesId not found in the catalog saves the point with no species.
        val species = speciesCache.value.firstOrNull { it.id == draft.speciesId }
        val point = MushroomPoint(
            id = draft.id,
            position = draft.position,
            name = draft.name.trim().ifEmpty { "Punkt ${formatTimestamp(draft.observedAtEpochMs)}" },
            species = species,
            abundance = draft.abundance.coerceAtLeast(1),
            note = draft.note.trim().ifEmpty { null },
            photoPath = draft.photoPath,
            observedAtEpochMs = draft.observedAtEpochMs,
            visibility = draft.visibility,
            synced = false,
            found = draft.found,
            color = draft.color
        )
        viewModelScope.launch {
            repository.save(point)
            // Po zapisie zaznaczamy nowy punkt i zamykamy draft.
            localState.update { it.copy(selectedPointId = point.id, draft = null) }
        }
    }

    fun deletePoint(point: MushroomPoint) {
        viewModelScope.launch {
            repository.delete(point)
            // The selection and the navigation target are cleared only when they point at the
            // deleted point.
            localState.update {
                it.copy(
                    selectedPointId = if (it.selectedPointId == point.id) null else it.selectedPointId,
                    navigationTargetId = if (it.navigationTargetId == point.id) null else it.navigationTargetId
                )
            }
        }
    }

    // region Mapa offline

    fun onOfflineState(state: OfflineRegionState) {
        localState.update { it.copy(offlineState = state) }
    }

    fun dismissOffline() {
        localState.update { it.copy(offlineState = OfflineRegionState.Idle) }
    }

    fun requestOfflineDownload(styleUrl: String, southWest: GeoPoint, northEast: GeoPoint, minZoom: Int, maxZoom: Int) {
        offlineRegionManager.download(
            name = "Obszar ${formatTimestamp(System.currentTimeMillis())}",
            styleUrl = styleUrl,
            bounds = LatLngBounds.from(northEast.latitude, northEast.longitude, southWest.latitude, southWest.longitude),
            minZoom = minZoom,
            maxZoom = maxZoom
        ) { state -> localState.update { it.copy(offlineState = state) } }
    }

    private fun formatTimestamp(epochMs: Long): String =
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(epochMs))

    // endregion

    companion object {
        /** Największa rozpiętość widoku (w stopniach), dla której pobieramy wydzielenia. */
        private const val MAX_TILED_SPAN = 0.6
    }
}
