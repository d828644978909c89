/*
 * Prompts the user for what to change and returns the chat to the Collecting phase, synchronously
 * and without touching the session.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ChangeRequestAction(
    private val messages: SnapshotStateList<ChatBubble>,
    private val phase: MutableState<ChatPhase>
) : Function0<Unit> {
    override fun invoke() {
        messages.add(ChatBubble(text = "What should we change? Destination, dates, hotel, or preferences."))
        phase.value = ChatPhase.Collecting
    }
}
