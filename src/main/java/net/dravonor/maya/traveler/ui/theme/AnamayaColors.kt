/*
 * Defines the app's single fixed colour palette as Color constants; both the shared widgets and
 * AnamayaTheme read these values directly.
 */
package net.dravonor.maya.traveler.ui.theme

import androidx.compose.ui.graphics.Color

object AnamayaColors {
    val cream = Color(0xFFF7F4EF)
    val teal = Color(0xFF0B4F4A)
    val tealSoft = Color(0x1F0B4F4A)
    val ink = Color(0xFF1C1C1C)
    val inkSoft = Color(0xFF4A4A48)
    val muted = Color(0xFF7A7670)
    val line = Color(0x240B4F4A)
    val gold = Color(0xFFD4B04A)
    val goldSoft = Color(0xFFF5EBC8)
    val success = Color(0xFF1F7A4D)
    val white = Color.White
    val policy = Color(0xFFF3E8D4)
}
