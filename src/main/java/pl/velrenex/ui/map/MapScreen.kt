/*
 * Shows a MapLibre map inside Compose and ties it to MapViewModel. Taps, long presses and camera
 * idle events go to the view model. Once a style has loaded, each slice of MapUiState is pushed
 * into the map layers by its own LaunchedEffect, keyed on that slice. A scrolling column over the
 * map holds the action chips and status panels. Dialogs for the point draft, forest search,
 * species picker and app update open from state fields. The MapView follows the host lifecycle
 * through an observer.
 */
package pl.velrenex.ui.map

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.roundToInt
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import pl.velrenex.BuildConfig
import pl.velrenex.R
import pl.velrenex.data.offline.OfflineRegionState
import pl.velrenex.data.repository.MapBounds
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.Species
import pl.velrenex.photo.PhotoStoreViewModel
import pl.velrenex.photo.PhotoTarget

/** Najniższa skala startowego kadru i najdokładniejszy poziom pobierany do mapy offline. */
private const val START_ZOOM = 11.0
private const val OFFLINE_MAX_ZOOM = 16

/**
 * Ekran mapy: widok MapLibre z warstwami zasilanymi z [MapUiState] oraz panel akcji i kart.
 * [content] to miejsce na przycisk wywołującego (np. logowanie dla gościa).
 */
@Composable
fun MapScreen(
    modifier: Modifier = Modifier,
    viewModel: MapViewModel,
    content: @Composable () -> Unit = {},
) {
    val context = LocalContext.current
    // collectAsStateWithLifecycle stops collecting while the host is below STARTED, so the map
    // gets no state pushes in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val photos: PhotoStoreViewModel = hiltViewModel()
    // MapLibre.getInstance must run before a MapView is constructed; remember creates the view
    // once and keeps it while this screen stays in composition.
    val mapView = remember {
        MapLibre.getInstance(context)
        MapView(context)
    }
    // map is set when getMapAsync answers, and style once the style has loaded; the layer effects
    // and the camera framing wait on these.
    var map by remember { mutableStateOf<MapLibreMap?>(null) }
    var style by remember { mutableStateOf<Style?>(null) }
    // Set only by the locate chip and cleared by the next fix, so ordinary location updates never
    // move the camera.
    var frameNextFix by remember { mutableStateOf(false) }
    // TakePicture only reports whether it saved, so the target chosen before launching is kept
    // here to know which file to attach.
    var photoTarget by remember { mutableStateOf<PhotoTarget?>(null) }

    // Asks again from inside the map. On any answer, permission state is re-read and location
    // updates are started, as the activity's own callback does.
    val askLocation = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        viewModel.refreshPermissionState()
        viewModel.startLocationUpdates()
    }
    // The file path is attached to the draft only when the camera reports success; after a cancel
    // the draft keeps its previous photo.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        photoTarget?.takeIf { saved }?.let { viewModel.setDraftPhoto(it.file.absolutePath) }
    }
    // A picked image is imported through the photo store with its MIME type from the content
    // resolver, and the result becomes the draft photo. Picking nothing changes nothing.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { photos.photoStore.importFrom(it, context.contentResolver.getType(it)) }?.let(viewModel::setDraftPhoto)
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on lifecycle and view, so a new lifecycle owner gets a fresh observer and the old one
    // is removed on dispose. On addObserver the lifecycle replays the events up to its current
    // state, so the view still receives onCreate, onStart and onResume when composed late.
    DisposableEffect(lifecycle, mapView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> mapView.onCreate(null)
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                Lifecycle.Event.ON_DESTROY -> mapView.onDestroy()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Żywa lokalizacja tylko, gdy ekran jest widoczny.
    LifecycleStartEffect(viewModel) {
        // Permission is re-read on every start, since it may have been changed in the system
        // settings while the screen was away.
        viewModel.refreshPermissionState()
        viewModel.startLocationUpdates()
        onStopOrDispose { viewModel.stopLocationUpdates() }
    }

    // Runs once per MapView. getMapAsync hands over the map when it is ready, and the listeners,
    // the start camera and the style are all set up in that callback.
    LaunchedEffect(mapView) {
        mapView.getMapAsync { m ->
            map = m
            // After every pan or zoom settles, the visible bounds go to the view model.
            m.addOnCameraIdleListener { viewModel.noteVisibleBounds(m.visibleBounds()) }
            m.addOnMapClickListener { at ->
                val screen = m.projection.toScreenLocation(at)
                val position = GeoPoint(at.latitude, at.longitude)
                val pin = m.queryRenderedFeatures(screen, MapLayers.POINTS_LAYER).firstOrNull()
                val stand = m.queryRenderedFeatures(screen, MapLayers.COMPARTMENTS_FILL_LAYER).firstOrNull()
                // Priority is a point pin, then a compartment polygon, then the bare position, so
                // tapping a pin inside a compartment selects the pin.
                when {
                    pin != null -> viewModel.selectPoint(pin.getStringProperty("id"))
                    // The compartment's numeric id goes as a Long, together with the tapped
                    // position and the feature's own GeoJSON, so the stand is inspected from what
                    // is drawn.
                    stand != null -> viewModel.inspectStandById(stand.getNumberProperty("id").toLong(), position, stand.toJson())
                    else -> viewModel.inspectStandAt(position)
                }
                true
            }
            m.addOnMapLongClickListener { at ->
                viewModel.onMapLongPress(GeoPoint(at.latitude, at.longitude))
                true
            }
            m.cameraPosition = CameraPosition.Builder()
                .target(LatLng(DEFAULT_CENTRE.latitude, DEFAULT_CENTRE.longitude))
                .zoom(START_ZOOM)
                .build()
            // Layers are installed before the style is published to state, so the effects below
            // find their sources; only then is the view model told the style is ready.
            m.setStyle(BuildConfig.MAP_STYLE_URL) { loaded ->
                MapLayers.install(loaded, context)
                style = loaded
                viewModel.onStyleReady()
            }
        }
    }

    // These effects exist only while a style is loaded. Each relaunches when the style or its own
    // state fields change, and sends its slice whole.
    style?.let { s ->
        LaunchedEffect(s, state.points) { MapLayers.setPoints(s, state.points) }
        LaunchedEffect(s, state.userLocation) { MapLayers.setUserLocation(s, state.userLocation) }
        LaunchedEffect(s, state.compartmentLayerJson, state.forestLayerVisible) {
            // A hidden forest layer sends null, clearing the compartments, while the fetched JSON
            // stays in state for when the layer is shown again.
            MapLayers.setCompartmentCollection(s, state.compartmentLayerJson.takeIf { state.forestLayerVisible })
        }
        LaunchedEffect(s, state.heatmapCells, state.heatmapVisible) {
            MapLayers.setHeatmap(s, if (state.heatmapVisible) state.heatmapCells else emptyList())
        }
        LaunchedEffect(s, state.selectedStandJson) { MapLayers.setSelectedStand(s, state.selectedStandJson) }
        // Without a guidance target the start point is passed as null too, so setNavigationLine
        // gets either both ends or no start.
        val target = state.guidance?.target?.position
        LaunchedEffect(s, target, state.userLocation) {
            MapLayers.setNavigationLine(s, state.userLocation?.position.takeIf { target != null }, target)
        }
    }
    // "Znajdź mnie" kadruje mapę na świeżym fixie.
    LaunchedEffect(state.userLocation, map) {
        // A fix and a ready map are both needed; if either is missing the effect returns early and
        // frameNextFix stays set for a later run.
        val fix = state.userLocation ?: return@LaunchedEffect
        val m = map ?: return@LaunchedEffect
        if (frameNextFix) {
            // Cleared before framing, so later fixes leave the camera where the user moves it.
            frameNextFix = false
            // The view's pixel width and height are passed so the framing fits the on-screen map.
            MapCamera.frameAround(m, mapView.width, mapView.height, fix.position)
        }
    }

    Box(modifier = modifier) {
        AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize())
        // The overlay column scrolls, so all chips and panels stay reachable when they exceed the
        // screen height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                AssistChip(
                    onClick = viewModel::openSpeciesPicker,
                    label = { Text(state.selectedSpecies?.namePl ?: stringResource(R.string.map_pick_species)) },
                )
                FilterChip(
                    selected = state.forestLayerVisible,
                    onClick = { viewModel.setForestLayerVisible(!state.forestLayerVisible) },
                    label = { Text(stringResource(R.string.map_layers)) },
                )
                // Before the map is ready this chip does nothing; afterwards the current visible
                // bounds are refreshed.
                AssistChip(
                    onClick = { map?.let { viewModel.refreshCompartmentLayer(it.visibleBounds()) } },
                    label = { Text(stringResource(R.string.map_refresh_forest)) },
                )
                FilterChip(
                    selected = state.heatmapVisible,
                    onClick = viewModel::toggleHeatmap,
                    label = { Text(stringResource(R.string.map_heatmap)) },
                )
                AssistChip(onClick = viewModel::openSearch, label = { Text(stringResource(R.string.search_title)) })
                // Without permission the chip asks for it. With permission, the next fix is marked
                // for framing and a fresh fix is requested. The label switches to recenter once
                // any fix exists.
                AssistChip(
                    onClick = {
                        if (!state.hasLocationPermission) {
                            askLocation.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                        } else {
                            frameNextFix = true
                            viewModel.requestFreshFix()
                        }
                    },
                    label = {
                        Text(stringResource(if (state.userLocation == null) R.string.map_my_location else R.string.map_recenter))
                    },
                )
                AssistChip(
                    onClick = {
                        map?.let {
                            val bounds = it.visibleBounds()
                            // The area is the visible south-west and north-east corners, and zoom
                            // runs from the current level, truncated and capped, up to
                            // OFFLINE_MAX_ZOOM. Example: zoom 12.7 downloads levels 12 to 16, and
                            // zoom 17.3 downloads 16 to 16.
                            viewModel.requestOfflineDownload(
                                BuildConfig.MAP_STYLE_URL,
                                GeoPoint(bounds.minLat, bounds.minLon),
                                GeoPoint(bounds.maxLat, bounds.maxLon),
                                it.cameraPosition.zoom.toInt().coerceAtMost(OFFLINE_MAX_ZOOM),
                                OFFLINE_MAX_ZOOM,
                            )
                        }
                    },
                    label = { Text(stringResource(R.string.map_offline)) },
                )
                AssistChip(
                    onClick = viewModel::toggleTrackRecording,
                    label = { Text(stringResource(if (state.trackSession.isRecording) R.string.track_stop else R.string.track_start)) },
                )
                if (state.session != null) {
                    AssistChip(onClick = viewModel::logout, label = { Text(stringResource(R.string.auth_logout)) })
                }
            }
            // Guests see this card until they log in or dismiss it; content supplies the caller's
            // login control next to the close button.
            if (state.session == null && !state.authSkipped) {
                Card {
                    Column(Modifier.padding(12.dp)) {
                        Text(stringResource(R.string.map_auth_prompt))
                        Row {
                            content()
                            TextButton(onClick = viewModel::dismissAuth) { Text(stringResource(R.string.action_close)) }
                        }
                    }
                }
            }
            if (state.heatmapLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            state.notice?.let { Notice(it) }
            // onAsk launches the same fine-and-coarse request as the locate chip; onRefresh asks
            // for a fresh fix without marking it for framing.
            LocationPanel(state, onAsk = {
                askLocation.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            }, onRefresh = viewModel::requestFreshFix)
            PointsPanel(state, viewModel)
            TrackPanel(state, viewModel)
            OfflinePanel(state.offlineState, viewModel::dismissOffline)
            InsightCard(state, viewModel::dismissInsight)
        }
    }

    // The draft dialog stays open while state holds a draft. Each photo capture makes a new target
    // and stores it before the camera launches, so the result callback finds it.
    state.draft?.let { draft ->
        PointDraftDialog(
            draft = draft,
            species = state.species,
            onChange = viewModel::onDraftChanged,
            onSave = viewModel::saveDraft,
            onDismiss = viewModel::dismissDraft,
            onTakePhoto = {
                val target = photos.photoStore.createTarget()
                photoTarget = target
                camera.launch(target.uri)
            },
            onPickPhoto = { gallery.launch("image/*") },
            onClearPhoto = { viewModel.setDraftPhoto(null) },
        )
    }
    if (state.searchVisible) {
        ForestSearchDialog(
            query = state.searchQuery,
            loading = state.searchLoading,
            result = state.searchResult,
            error = state.searchError,
            onQueryChange = viewModel::setSearchQuery,
            onSearch = viewModel::runSearch,
            onUse = viewModel::useSearchResult,
            onDismiss = viewModel::closeSearch,
        )
    }
    if (state.speciesPickerVisible) {
        SpeciesPicker(state.species, state.selectedSpeciesId, viewModel::pickSpecies, viewModel::closeSpeciesPicker)
    }
    // The body shows progress, then an error, then a ready note, checked in that order. The
    // confirm slot offers retry after an error or install when ready, and nothing while
    // downloading.
    state.updateInfo?.let { info ->
        AlertDialog(
            onDismissRequest = viewModel::dismissUpdate,
            title = { Text("Nowa wersja ${info.versionName}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (info.notes.isNotBlank()) Text(info.notes)
                    when {
                        state.updateDownloading -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        state.updateError != null -> Text(state.updateError!!, color = MaterialTheme.colorScheme.error)
                        state.updateReady -> Text("Aktualizacja pobrana")
                    }
                }
            },
            confirmButton = {
                when {
                    state.updateError != null -> TextButton(onClick = viewModel::retryUpdateDownload) { Text("Spróbuj ponownie") }
                    state.updateReady -> TextButton(onClick = viewModel::installUpdate) { Text("Zainstaluj") }
                }
            },
            dismissButton = { TextButton(onClick = viewModel::dismissUpdate) { Text(stringResource(R.string.action_close)) } },
        )
    }
}

/**
 * MapBounds takes west, south, east, north, longitude before latitude: a view spanning 10 to 11 E
 * and 50 to 51 N gives MapBounds(10, 50, 11, 51).
 */
private fun MapLibreMap.visibleBounds(): MapBounds {
    val b = projection.visibleRegion.latLngBounds
    return MapBounds(b.longitudeWest, b.latitudeSouth, b.longitudeEast, b.latitudeNorth)
}

@Composable
private fun Notice(text: String) {
    Card { Text(text, modifier = Modifier.padding(12.dp), color = MaterialTheme.colorScheme.error) }
}

/**
 * Missing permission comes before everything else. With a fix, the status card shows, carrying the
 * fixing flag and the note. With no fix, a progress bar shows while fixing, else the note,
 * otherwise nothing is drawn.
 */
@Composable
private fun LocationPanel(state: MapUiState, onAsk: () -> Unit, onRefresh: () -> Unit) {
    val fix = state.userLocation
    when {
        !state.hasLocationPermission -> Card {
            Row(Modifier.padding(12.dp)) {
                Text(stringResource(R.string.map_no_permission))
                TextButton(onClick = onAsk) { Text("Zezwól") }
            }
        }
        fix != null -> LocationStatusCard(fix, state.locationFixing, state.locationNote, onRefresh)
        state.locationFixing -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        state.locationNote != null -> Notice(state.locationNote)
    }
}

@Composable
private fun PointsPanel(state: MapUiState, viewModel: MapViewModel) {
    Card {
        Column(Modifier.padding(12.dp)) {
            Row {
                // An empty list shows one string; otherwise the count and the number still waiting
                // to be sent. Send appears only when that number is above zero.
                Text(
                    if (state.points.isEmpty()) {
                        stringResource(R.string.points_empty)
                    } else {
                        "${stringResource(R.string.points_title)}: ${state.points.size} • do wysłania: ${state.pendingSyncCount}"
                    },
                )
                if (state.pendingSyncCount > 0) TextButton(onClick = viewModel::syncNow) { Text("Wyślij") }
            }
            // The selected point's guidance is rounded to whole meters and degrees, e.g. 152.6 m
            // at 89.5° reads "153 m • kierunek 90°".
            state.selectedPoint?.let { point ->
                Text(point.name, style = MaterialTheme.typography.titleMedium)
                state.guidance?.let { Text("${it.distanceMeters.roundToInt()} m • kierunek ${it.bearingDegrees.roundToInt()}°") }
                Row {
                    TextButton(onClick = { viewModel.startNavigation(point.id) }) { Text(stringResource(R.string.map_navigate)) }
                    TextButton(onClick = { viewModel.deletePoint(point) }) { Text(stringResource(R.string.action_delete)) }
                    TextButton(onClick = { viewModel.selectPoint(null) }) { Text(stringResource(R.string.action_close)) }
                }
            }
        }
    }
}

@Composable
private fun TrackPanel(state: MapUiState, viewModel: MapViewModel) {
    val session = state.trackSession
    // Live stats show only while recording; the saved summary stays as long as state holds one.
    if (session.isRecording) Text(stringResource(R.string.track_stats, session.points, session.distanceMeters.roundToInt()))
    state.trackSummary?.let { Text(stringResource(R.string.track_saved, it.pointCount, it.distanceMeters.roundToInt())) }
    Text(
        if (state.trackHistoryCount == 0) {
            stringResource(R.string.track_empty)
        } else {
            stringResource(R.string.track_history, state.trackHistoryCount)
        },
    )
    state.trackError?.let { error ->
        Row {
            Text(error, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = viewModel::dismissTrackError) { Text(stringResource(R.string.action_close)) }
        }
    }
}

@Composable
private fun OfflinePanel(offline: OfflineRegionState, onDismiss: () -> Unit) {
    // Idle draws nothing; any other state shows a card with a close button that calls onDismiss.
    if (offline == OfflineRegionState.Idle) return
    Card {
        Column(Modifier.padding(12.dp)) {
            when (offline) {
                is OfflineRegionState.Running -> {
                    // progress is a fraction turned into a whole percent, e.g. 0.426 gives 43.
                    Text(stringResource(R.string.map_offline_running, (offline.progress * 100).roundToInt()))
                    LinearProgressIndicator(progress = { offline.progress }, modifier = Modifier.fillMaxWidth())
                }
                is OfflineRegionState.Completed -> Text(stringResource(R.string.map_offline_done))
                is OfflineRegionState.Failed -> Text("${stringResource(R.string.map_offline_failed)}: ${offline.reason}")
                OfflineRegionState.Idle -> Unit
            }
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_close)) }
        }
    }
}

@Composable
private fun InsightCard(state: MapUiState, onDismiss: () -> Unit) {
    val insight = state.insight
    // The card shows when there is an insight, a load in progress or an error; ranking state alone
    // never shows it.
    if (insight == null && !state.insightLoading && state.insightError == null) return
    Card {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            if (state.insightLoading) CircularProgressIndicator()
            state.insightError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            insight?.let {
                val stand = it.stand
                Text("${stringResource(R.string.map_compartment)} ${stand.address ?: stand.id}", style = MaterialTheme.typography.titleMedium)
                Text("${stand.habitatLabel ?: "brak danych o siedlisku"} • ${stand.dominantTreeLabel ?: "brak gatunku drzewa"}")
                Text("Wiek ${stand.age ?: "?"} / rębność ${stand.rotationAge ?: "?"} lat • ${stand.areaHa ?: "?"} ha")
                it.chance?.let { chance ->
                    Text("Szansa: ${chance.scorePercent}% (${chance.label})", style = MaterialTheme.typography.titleSmall)
                    // Habitat, weather and season scores are fractions shown as whole percents,
                    // e.g. 0.8 gives 80%. The community score is a multiplier with two decimals,
                    // e.g. ×1.15.
                    Text(
                        "siedlisko ${(chance.habitat.score * 100).roundToInt()}% • pogoda ${(chance.weather.score * 100).roundToInt()}% • " +
                            "sezon ${(chance.season * 100).roundToInt()}% • społeczność ×${"%.2f".format(chance.community.score)}",
                    )
                }
                Text("Zgłoszenia: +${it.community.positive} / −${it.community.negative}")
                it.weatherSummary?.let { weather -> Text("Pogoda: $weather") }
            }
            if (state.rankingLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            state.rankingError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // At most five ranking rows, in the list's own order.
            state.ranking.take(5).forEach { Text("${it.namePl}: ${it.scorePercent}% (${it.scoreLabel})") }
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_close)) }
        }
    }
}

@Composable
private fun SpeciesPicker(
    species: List<Species>,
    selectedId: String?,
    onPick: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    // The choice starts from selectedId and is held locally. It is reported only on Save;
    // cancelling or tapping outside discards it.
    val selected = remember { mutableStateOf(selectedId) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.map_pick_species)) },
        text = {
            LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                val row = SpeciesItemContent(species, selected)
                // One lazy item per species, keyed by each species id.
                items(species.size, ItemKeyAt({ (it as Species).id }, species), ContentTypeAt(NullContentType, species)) {
                    row(this, it)
                }
            }
        },
        confirmButton = { TextButton(onClick = { onPick(selected.value) }) { Text(stringResource(R.string.action_save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}
