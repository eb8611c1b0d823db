/*
 * Defines the dark and light token sets, parsing every color from a hex string when the file
 * loads. It exposes them through a composition local that falls back to the light set. A helper
 * maps a 0–1 score onto the four-step heat ramp by linear interpolation between neighbouring
 * colors.
 */
package pl.velrenex.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

val DarkTokens = VelrenexTokens(
    dark = true,
    land = "#0b161b".hexToColor(),
    landAlt = "#0e1d22".hexToColor(),
    water = "#0f3340".hexToColor(),
    road = "#1d3038".hexToColor(),
    roadMajor = "#8a6d10".hexToColor(),
    label = "#a9bcc1".hexToColor(),
    labelHalo = "#0b161b".hexToColor(),
    heat = listOf(
        "#1b8a82".hexToColor(),
        "#22d3c5".hexToColor(),
        "#ffc400".hexToColor(),
        "#ff3fa4".hexToColor(),
    ),
    heatFill = 0.34f,
    heatLine = 0.95f,
    panelBorder = "#ffc400".hexToColor(),
    panelFill = "#08141a".hexToColor(),
    text = "#e9f0f1".hexToColor(),
    muted = "#9db0b5".hexToColor(),
    link = "#ffc400".hexToColor(),
    btnFill = "#08141a".hexToColor(),
    btnBorder = "#ffc400".hexToColor(),
    btnIcon = "#ffc400".hexToColor(),
    warn = "#ff3fa4".hexToColor(),
    user = "#22d3c5".hexToColor(),
)

val LightTokens = VelrenexTokens(
    dark = false,
    land = "#f5f2ea".hexToColor(),
    landAlt = "#eae8dc".hexToColor(),
    water = "#c9e6ee".hexToColor(),
    road = "#ffffff".hexToColor(),
    roadMajor = "#f2c14e".hexToColor(),
    label = "#1f343a".hexToColor(),
    labelHalo = "#f5f2ea".hexToColor(),
    heat = listOf(
        "#1f8f86".hexToColor(),
        "#12b8a8".hexToColor(),
        "#f2b100".hexToColor(),
        "#e0268a".hexToColor(),
    ),
    heatFill = 0.40f,
    heatLine = 0.95f,
    panelBorder = "#0b1e24".hexToColor(),
    panelFill = "#fbf9f3".hexToColor(),
    text = "#000033".hexToColor(),
    muted = "#333366".hexToColor(),
    link = "#00796f".hexToColor(),
    btnFill = "#0b1e24".hexToColor(),
    btnBorder = "#0b1e24".hexToColor(),
    btnIcon = "#ffc400".hexToColor(),
    warn = "#e0268a".hexToColor(),
    user = "#00a99d".hexToColor(),
)

/**
 * A static local does not track reads individually, so providing a different token set recomposes
 * the whole subtree under the provider.
 */
val LocalVelrenexTokens = staticCompositionLocalOf { LightTokens }

private fun String.hexToColor(): Color {
    // Android's parseColor accepts "#RRGGBB" strings like those above and throws
    // IllegalArgumentException on a malformed one.
    return Color(android.graphics.Color.parseColor(this))
}

/**
 * The score is clamped to 0–1 and spread over heat.size − 1 segments. With four colors, 0.5 gives
 * scaled 1.5, so i = 1 and frac = 0.5, halfway between heat[1] and heat[2]. A score of 1.0 gives
 * scaled 3, i is clamped to 2 and frac 1, so the result is exactly heat[3]. heat must hold at
 * least two colors.
 */
fun VelrenexTokens.heatColor(score: Double): Long {
    val s = score.coerceIn(0.0, 1.0).toFloat()
    val scaled = (heat.size - 1) * s
    val i = scaled.toInt().coerceIn(0, heat.size - 2)
    val frac = scaled - i
    // Returns the packed 64-bit Color value reinterpreted as a signed Long, not a 32-bit ARGB int.
    return lerp(heat[i], heat[i + 1], frac).value.toLong()
}
