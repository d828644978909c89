/*
 * Handles an approval tap in the given scope. It echoes the user's request, sets busy, asks the
 * session to confirm the trip, then reads back the confirmed booking. When a booking exists, it
 * stores a copy marked CONFIRMED with an e-ticket code, posts a text bubble and an e-ticket
 * bubble, and moves the chat to Done. Busy is cleared whether or not a booking came back.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dravonor.maya.traveler.data.SessionStore

internal class ApproveAction(
    private val scope: CoroutineScope,
    private val messages: SnapshotStateList<ChatBubble>,
    private val session: SessionStore,
    private val busy: MutableState<Boolean>,
    private val phase: MutableState<ChatPhase>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            messages.add(ChatBubble(fromUser = true, text = "Request approval"))
            busy.value = true
            session.confirmTrip()
            val booking = session.confirmedBooking
            if (booking != null) {
                // The id is uppercased before take(8), so an id of ab12cd34ef yields ANA-AB12CD34,
                // and an id shorter than eight characters is used whole.
                val id = booking.id.uppercase()
                // Reference is derived from the first 8 characters of the booking id
                val confirmed = booking.copy(status = "CONFIRMED", eticketCode = "ANA-${id.take(8)}")
                session.confirmedBooking = confirmed
                messages.add(ChatBubble(text = "Submitted. When confirmed, your e-ticket lives here."))
                messages.add(ChatBubble(kind = BubbleKind.Eticket, booking = confirmed))
                phase.value = ChatPhase.Done
            }
            busy.value = false
        }
    }
}
