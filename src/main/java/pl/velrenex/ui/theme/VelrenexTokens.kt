/*
 * Holds one theme's palette of map, heat, panel and button colors, and dark marks which variant it
 * is.
 */
package pl.velrenex.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * heat needs at least two entries, because heatColor interpolates between neighbouring colors.
 */
data class VelrenexTokens(
    val dark: Boolean,
    val land: Color,
    val landAlt: Color,
    val water: Color,
    val road: Color,
    val roadMajor: Color,
    val label: Color,
    val labelHalo: Color,
    val heat: List<Color>,
    val heatFill: Float,
    val heatLine: Float,
    val panelBorder: Color,
    val panelFill: Color,
    val text: Color,
    val muted: Color,
    val link: Color,
    val btnFill: Color,
    val btnBorder: Color,
    val btnIcon: Color,
    val warn: Color,
    val user: Color,
)
