/*
 * Provides two reusable Compose content lambdas for approval screens: a message for an empty
 * approval list and a red label for a decline action.
 */
package net.dravonor.maya.traveler.ui.approval

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

/**
 * Typed as a LazyItemScope extension so it can be passed directly as a lazy list item's content;
 * the 40 dp top padding moves the message down.
 */
internal val noApprovalsItem: @Composable LazyItemScope.() -> Unit =
    { Text("No trips need approval", color = AnamayaColors.muted, modifier = Modifier.padding(top = 40.dp)) }

/**
 * Typed as a RowScope extension, which matches the content slot of a button.
 */
internal val declineLabel: @Composable RowScope.() -> Unit =
    { Text("Decline", color = Color.Red, fontWeight = FontWeight.Medium) }
