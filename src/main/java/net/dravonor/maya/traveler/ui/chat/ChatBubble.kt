/*
 * Models one chat message: its sender, text, kind, thinking flag and any attached flight, hotel or
 * booking data.
 */
package net.dravonor.maya.traveler.ui.chat

import java.util.UUID
import net.dravonor.maya.traveler.model.BookingSummary
import net.dravonor.maya.traveler.model.FlightOption
import net.dravonor.maya.traveler.model.HotelOption

/**
 * Each new instance gets a random UUID id by default, while copy() keeps the existing id; lists
 * default to empty and booking defaults to null.
 */
data class ChatBubble(
    val id: String = UUID.randomUUID().toString(),
    val fromUser: Boolean = false,
    val text: String = "",
    val kind: BubbleKind = BubbleKind.Text,
    val flights: List<FlightOption> = emptyList(),
    val hotels: List<HotelOption> = emptyList(),
    val booking: BookingSummary? = null,
    val thinking: Boolean = false,
)
