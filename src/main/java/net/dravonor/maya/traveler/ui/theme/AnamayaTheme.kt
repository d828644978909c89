package net.dravonor.maya.traveler.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here keep the lightColorScheme defaults. Gold, Policy and the soft shades are
 * reachable only through AnamayaColors.
 */
private val AnamayaScheme = lightColorScheme(
    primary = AnamayaColors.Teal,
    onPrimary = AnamayaColors.White,
    secondary = AnamayaColors.Ink,
    onSecondary = AnamayaColors.White,
    background = AnamayaColors.Cream,
    onBackground = AnamayaColors.Ink,
    surface = AnamayaColors.White,
    onSurface = AnamayaColors.Ink,
)

@Composable
fun AnamayaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AnamayaScheme,
        content = content,
    )
}
