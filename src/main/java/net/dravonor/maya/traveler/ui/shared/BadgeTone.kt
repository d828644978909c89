/*
 * Lists the four colour tones that StatusBadge can render.
 */
package net.dravonor.maya.traveler.ui.shared

enum class BadgeTone {
    Gold,
    Teal,
    Muted,
    Success,
}
