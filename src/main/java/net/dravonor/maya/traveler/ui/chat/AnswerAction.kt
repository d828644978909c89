package net.dravonor.maya.traveler.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.model.BookingSummary

/**
 * Forwards the seven captured values, unchanged and in this order, to answerMessage each time it
 * is invoked.
 */
internal class AnswerAction(
    private val id: String,
    private val messages: SnapshotStateList<ChatBubble>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val phase: MutableState<ChatPhase>,
    private val session: SessionStore,
    private val eticket: MutableState<BookingSummary?>
) : Function0<Unit> {
    override fun invoke() {
        answerMessage(id, messages, scope, busy, phase, session, eticket)
    }
}
