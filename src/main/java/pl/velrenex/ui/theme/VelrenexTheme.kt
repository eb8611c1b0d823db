/*
 * Gives composables read access to the currently provided token set.
 */
package pl.velrenex.ui.theme

import androidx.compose.runtime.Composable

object VelrenexTheme {
    val tokens: VelrenexTokens
        @Composable get() = LocalVelrenexTokens.current
}
