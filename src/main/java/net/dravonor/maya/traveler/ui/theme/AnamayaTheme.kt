/*
 * Wraps content in MaterialTheme with a light scheme built from AnamayaColors. Roles not set here
 * keep lightColorScheme's defaults, and there is no dark-mode branch.
 */
package net.dravonor.maya.traveler.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * The scheme is built once at file level, so every AnamayaTheme call shares the same instance.
 */
private val AnamayaScheme = lightColorScheme(
    primary = AnamayaColors.teal,
    onPrimary = AnamayaColors.white,
    secondary = AnamayaColors.ink,
    onSecondary = AnamayaColors.white,
    background = AnamayaColors.cream,
    onBackground = AnamayaColors.ink,
    surface = AnamayaColors.white,
    onSurface = AnamayaColors.ink,
)

@Composable
fun AnamayaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AnamayaScheme,
        content = content,
    )
}
