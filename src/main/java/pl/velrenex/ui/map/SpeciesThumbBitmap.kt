package pl.velrenex.ui.map

import androidx.compose.ui.graphics.ImageBitmap

/** Loads the thumbnail bitmap for [key]. */
internal suspend fun loadSpeciesThumbBitmap(key: String): ImageBitmap = AtlasImages.load(key)
