/*
 * Draws one chat bubble, picked by index from items, with a composable chosen by the bubble's
 * kind. Each card gets action objects built from shared state: the session store, the coroutine
 * scope, the message list, the busy flag, the phase and the e-ticket holder. Because these actions
 * are built inside the composable, every recomposition creates new instances.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.model.BookingSummary

class ChatBubbleItem(
    private val items: List<ChatBubble>,
    private val session: SessionStore,
    private val scope: CoroutineScope,
    private val messages: SnapshotStateList<ChatBubble>,
    private val busy: MutableState<Boolean>,
    private val phase: MutableState<ChatPhase>,
    private val eticket: MutableState<BookingSummary?>,
) {
    // Renders one chat bubble according to its kind.
    @Composable
    fun Item(itemScope: LazyItemScope, index: Int) {
        // The index must be within items, or List.get throws IndexOutOfBoundsException.
        val bubble = items[index]
        when (bubble.kind) {
            BubbleKind.Text -> TextBubble(bubble)
            // The summary and review cards read the draft and the chosen flight and hotel from the
            // session, not from the bubble itself.
            BubbleKind.TripSummary -> TripSummaryCard(
                draft = session.tripDraft,
                onConfirm = ChatSearchAction(scope, messages, busy, session, phase),
                onDismiss = ChangeRequestAction(messages, phase),
            )
            BubbleKind.Flights -> FlightCards(flights = bubble.flights, onSelect = FlightSelectAction(scope, session, messages, phase))
            BubbleKind.Hotels -> HotelCards(hotels = bubble.hotels, onSelect = HotelSelectAction(session, messages, phase))
            BubbleKind.Review -> ReviewCard(
                draft = session.tripDraft,
                flight = session.selectedFlight,
                hotel = session.selectedHotel,
                onConfirm = ApproveAction(scope, messages, session, busy, phase),
            )
            // An Eticket bubble whose booking is null draws nothing.
            BubbleKind.Eticket -> bubble.booking?.let { summary ->
                EticketCard(booking = summary, onDismiss = SetEticketAction(summary, eticket))
            }
        }
    }
}
