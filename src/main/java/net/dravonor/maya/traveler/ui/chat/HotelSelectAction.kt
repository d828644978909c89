/*
 * Records the chosen hotel on the session, echoes it as a user bubble, adds a summary of name,
 * price label and area, then hands off to presentReview. Unlike flight selection, it runs
 * synchronously on the caller.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.model.HotelOption

internal class HotelSelectAction(
    private val session: SessionStore,
    private val messages: SnapshotStateList<ChatBubble>,
    private val phase: MutableState<ChatPhase>
) : Function1<HotelOption, Unit> {
    override fun invoke(hotel: HotelOption) {
        session.selectedHotel = hotel
        messages.add(ChatBubble(fromUser = true, text = "Select " + hotel.name))
        messages.add(ChatBubble(text = hotel.name + " · " + hotel.priceLabel + " · " + hotel.area))
        presentReview(messages, phase)
    }
}
