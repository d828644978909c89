/*
 * Records a chosen flight on the session, echoes the choice, and adds a summary bubble built from
 * the title, price label and reason. It then advances the flow: to hotel options when the trip
 * draft needs a hotel, otherwise straight to review.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.model.FlightOption

internal class FlightSelectAction(
    private val scope: CoroutineScope,
    private val session: SessionStore,
    private val messages: SnapshotStateList<ChatBubble>,
    private val phase: MutableState<ChatPhase>
) : Function1<FlightOption, Unit> {
    override fun invoke(flight: FlightOption) {
        scope.launch {
            session.selectedFlight = flight
            messages.add(ChatBubble(fromUser = true, text = "Select " + flight.title))
            messages.add(ChatBubble(text = flight.title + " · " + flight.priceLabel + ". " + flight.why))
            // selectedFlight is stored before this branch, so presentHotels already receives a
            // session that holds the new flight.
            if (session.tripDraft.needsHotel) {
                presentHotels(session, messages, phase)
            } else {
                presentReview(messages, phase)
            }
        }
    }
}
