package net.dravonor.maya.traveler.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.AirplaneTicket
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

/**
 * Decorative icons: contentDescription is null so screen readers skip them. The tint is fixed Teal
 * and does not follow the theme.
 */
private val lambda1: @Composable (() -> Unit) = @Composable {
    Icon(Icons.AutoMirrored.Outlined.AirplaneTicket, contentDescription = null, tint = AnamayaColors.Teal)
}

private val lambda2: @Composable (() -> Unit) = @Composable {
    Icon(Icons.Outlined.Verified, contentDescription = null, tint = AnamayaColors.Teal)
}
