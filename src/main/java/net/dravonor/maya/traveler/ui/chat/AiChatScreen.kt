/*
 * Holds the Chat tab's conversation and turns user messages into trip-booking steps. AiChatScreen
 * keeps the bubbles, busy flag, phase and open e-ticket in remembered state. It passes the state
 * holders themselves to answerMessage and the bubble items, so coroutines write straight back into
 * the screen. Sending appends the user's bubble; answerMessage then fills the draft, streams a
 * reply into a placeholder and appends a summary. presentFlights, presentHotels and presentReview
 * append later steps and move the phase on.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.model.BookingSummary
import net.dravonor.maya.traveler.ui.home.AIHomeScreen
import net.dravonor.maya.traveler.ui.shared.EticketSheet
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

/**
 * The Chat tab: the home dashboard until something is said, then the booking conversation. The
 * trip planner opens in the chat's own place, so the conversation is still there when it returns.
 */
@Composable
fun AiChatScreen(
    session: SessionStore,
    onOpenTrips: () -> Unit,
    onOpenProfile: () -> Unit,
    onApprove: () -> Unit,
) {
    // A snapshot list, so adds and in-place replacements made from the reply coroutine recompose
    // the list.
    val messages = remember { mutableStateListOf<ChatBubble>() }
    val busy = remember { mutableStateOf(false) }
    // Starts Idle and leaves that phase only through a sent message or the planner's return.
    val phase = remember { mutableStateOf(ChatPhase.Idle) }
    val eticket = remember { mutableStateOf<BookingSummary?>(null) }
    var input by remember { mutableStateOf("") }
    var planning by remember { mutableStateOf(false) }
    // Tied to this composable, so a reply still streaming is cancelled if the Chat tab leaves
    // composition.
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Keyed on the list size, so appending scrolls to the newest bubble while filling in the
    // thinking bubble's text does not. For example, a user bubble plus its thinking bubble make
    // size 2, which scrolls to index 1.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.lastIndex)
    }

    // All remembered state is declared above this early return, so the conversation keeps its
    // values while the planner covers the screen.
    if (planning) {
        DescribeTripScreen(session) {
            planning = false
            // Returning from the planner appends a summary bubble and sets Summary, so the list
            // replaces the home dashboard even if nothing was typed.
            messages.add(ChatBubble(kind = BubbleKind.TripSummary))
            phase.value = ChatPhase.Summary
        }
        return
    }

    fun send() {
        // Input such as "  hi " is sent as "hi"; whitespace-only input returns here and stays in
        // the field.
        val text = input.trim()
        if (text.isEmpty()) return
        input = ""
        // The id lets answerMessage find this bubble's text and also serves as its list key.
        val id = UUID.randomUUID().toString()
        messages.add(ChatBubble(id = id, fromUser = true, text = text))
        AnswerAction(id, messages, scope, busy, phase, session, eticket).invoke()
    }

    val bubbles = ChatBubbleItem(messages, session, scope, messages, busy, phase, eticket)
    Column(Modifier.fillMaxSize().background(AnamayaColors.cream)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.End) {
            IconButton(onClick = onOpenTrips) { Icon(Icons.Outlined.ConfirmationNumber, contentDescription = "Open trips") }
            IconButton(onClick = onOpenProfile) { Icon(Icons.Outlined.Person, contentDescription = "Open profile") }
        }
        Box(Modifier.weight(1f)) {
            if (phase.value == ChatPhase.Idle) {
                AIHomeScreen(session, onBook = { planning = true }, onApprove = onApprove)
            } else {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keys come from each bubble's id; NullContentType gives every bubble the same
                    // content type.
                    items(
                        messages.size,
                        key = ItemKeyAt({ (it as ChatBubble).id }, messages),
                        contentType = ItemContentTypeAt(NullContentType, messages),
                    ) { index -> bubbles.Item(this, index) }
                }
            }
        }
        ChatInput(input, { input = it }, "Message the assistant…", busy.value) { send() }
    }

    // Dismissing the sheet clears eticket, which removes the sheet.
    eticket.value?.let { EticketSheet(it) { eticket.value = null } }
}

/**
 * Answers the user's bubble [id]: fills the trip draft from its text, streams the assistant's reply
 * into a new bubble (a failure gives a reply of its own), then shows the draft's summary. A new
 * message also closes an open e-ticket.
 */
internal fun answerMessage(
    id: String,
    messages: SnapshotStateList<ChatBubble>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    phase: MutableState<ChatPhase>,
    session: SessionStore,
    eticket: MutableState<BookingSummary?>,
) {
    // first throws if no bubble has this id, so the caller must add the user's bubble before
    // calling.
    val text = messages.first { it.id == id }.text
    // The draft is filled before streaming, so the summary reflects this message even when the
    // assistant can't be reached.
    applySlots(session, text)
    eticket.value = null
    phase.value = ChatPhase.Collecting
    val replyId = UUID.randomUUID().toString()
    // A placeholder that shows as thinking until reply text arrives.
    messages.add(ChatBubble(id = replyId, thinking = true))
    fun reply(reply: String) {
        // Looked up by id on each call rather than by a saved index; if the bubble is gone, the
        // reply is dropped.
        val index = messages.indexOfFirst { it.id == replyId }
        if (index >= 0) messages[index] = messages[index].copy(text = reply, thinking = false)
    }
    scope.launch {
        busy.value = true
        try {
            streamReply(session, text, ::reply)
        } catch (_: Exception) {
            reply("I couldn't reach the assistant, so here is the trip as I have it.")
        }
        messages.add(ChatBubble(kind = BubbleKind.TripSummary))
        phase.value = ChatPhase.Summary
        busy.value = false
    }
}

/** Loads flights for the trip draft and shows them. */
internal suspend fun presentFlights(session: SessionStore, messages: SnapshotStateList<ChatBubble>, phase: MutableState<ChatPhase>) {
    session.searchFlights()
    val draft = session.tripDraft
    messages.add(ChatBubble(text = "Flights ${draft.originCode} → ${draft.destinationCode}, best first."))
    // toList copies the session's results, so this bubble keeps the options as they were when it
    // was added.
    messages.add(ChatBubble(kind = BubbleKind.Flights, flights = session.flights.toList()))
    phase.value = ChatPhase.Flights
}

/** Loads hotels for the trip draft and shows them. */
internal suspend fun presentHotels(session: SessionStore, messages: SnapshotStateList<ChatBubble>, phase: MutableState<ChatPhase>) {
    session.searchHotels()
    messages.add(ChatBubble(text = "Hotels in ${session.tripDraft.destination} for ${session.tripDraft.nights} nights."))
    messages.add(ChatBubble(kind = BubbleKind.Hotels, hotels = session.hotels.toList()))
    phase.value = ChatPhase.Hotels
}

/** Shows the trip to review before approval is requested. */
internal fun presentReview(messages: SnapshotStateList<ChatBubble>, phase: MutableState<ChatPhase>) {
    messages.add(ChatBubble(kind = BubbleKind.Review))
    phase.value = ChatPhase.Review
}
