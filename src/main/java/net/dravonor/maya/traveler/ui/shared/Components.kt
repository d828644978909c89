package net.dravonor.maya.traveler.ui.shared

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import net.dravonor.maya.traveler.R
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

/**
 * The White tint replaces the drawable's own colors. Fit scales it into the fixed 28x16 dp box
 * without distortion. Screen readers announce "Chat".
 */
private val lambda1: @Composable (() -> Unit) = @Composable {
    Image(
        painter = painterResource(R.drawable.anamaya_logo_mark),
        contentDescription = "Chat",
        modifier = Modifier.size(28.dp, 16.dp),
        colorFilter = ColorFilter.tint(AnamayaColors.White),
        contentScale = ContentScale.Fit,
    )
}
