package net.dravonor.maya.traveler.ui.theme

import androidx.compose.ui.graphics.Color

object AnamayaColors {
    val Cream = Color(0xFFF7F4EF)
    val Teal = Color(0xFF0B4F4A)
    /**
     * Values are ARGB with alpha in the leading byte: 0x1F gives Teal at about 12% opacity, and
     * 0x24 about 14%.
     */
    val TealSoft = Color(0x1F0B4F4A)
    val Ink = Color(0xFF1C1C1C)
    val InkSoft = Color(0xFF4A4A48)
    val Muted = Color(0xFF7A7670)
    val Line = Color(0x240B4F4A)
    val Gold = Color(0xFFD4B04A)
    val GoldSoft = Color(0xFFF5EBC8)
    val Success = Color(0xFF1F7A4D)
    val White = Color.White
    val Policy = Color(0xFFF3E8D4)
}
