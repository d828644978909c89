/*
 * Runs a search tap in the given scope. It echoes the user's choice, sets busy and shows a
 * thinking bubble for 500 ms. It then removes that bubble and lets presentFlights fill the chat
 * from the session before busy is cleared.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.dravonor.maya.traveler.data.SessionStore

internal class ChatSearchAction(
    private val scope: CoroutineScope,
    private val messages: SnapshotStateList<ChatBubble>,
    private val busy: MutableState<Boolean>,
    private val session: SessionStore,
    private val phase: MutableState<ChatPhase>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            messages.add(ChatBubble(fromUser = true, text = "Looks good — search"))
            busy.value = true
            // Temporary "thinking" bubble, removed once the search delay has passed
            val loadingId = UUID.randomUUID().toString()
            messages.add(ChatBubble(id = loadingId, thinking = true))
            delay(500L)
            // Removing by the random id drops only this call's bubble, even when another search
            // left its own thinking bubble in the list.
            messages.removeAll { it.id == loadingId }
            presentFlights(session, messages, phase)
            busy.value = false
        }
    }
}
