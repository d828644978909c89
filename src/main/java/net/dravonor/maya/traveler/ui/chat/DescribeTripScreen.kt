/*
 * Runs a chat that fills the session's trip draft from chips or typed text and shows streamed
 * assistant replies. send trims the text, then does one of two things: it hands any "continue"
 * request to onContinue, or it applies slots, appends the user message and a "Thinking…"
 * placeholder, and streams the reply into that placeholder. If streaming throws, a scripted reply
 * goes in its place. Two flags, set either by applySlots or by the scripted fallback, move the
 * chip stage from purpose to preferences to continue. streamReply runs the network call on the IO
 * dispatcher and passes on the accumulated text.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.dravonor.maya.traveler.data.AnamayaApi
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.ui.shared.SelectionChip
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DescribeTripScreen(
    session: SessionStore,
    onContinue: () -> Unit,
) {
    // The list starts with one assistant greeting. Each message's id is the LazyColumn key and the
    // lookup key for placeholder updates.
    val messages = remember {
        mutableStateListOf(
            ChatMsg(
                fromUser = false,
                text = "Where are you heading, and is this a work trip? I can also note flight preferences.",
            ),
        )
    }
    var input by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // These flags only ever go from false to true, so the chip stage never moves back.
    var collectedPurpose by remember { mutableStateOf(false) }
    var collectedPrefs by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // For example, tapping "Work trip" sets collectedPurpose, and the next composition shows the
    // three time chips and the three flex chips.
    val chips = when {
        !collectedPurpose -> purposeChips
        !collectedPrefs -> timeChips + flexChips
        else -> listOf("Continue to trip details")
    }

    fun send(raw: String) {
        val text = raw.trim()
        if (text.isEmpty()) return
        input = ""
        // Any text containing "continue", such as the final chip or a typed "please continue",
        // navigates away without adding a message or calling the backend.
        if (text.contains("continue", ignoreCase = true)) {
            onContinue()
            return
        }
        // Slots are applied before the network call, so the draft is updated even when streaming
        // fails.
        applySlots(session, text, { collectedPurpose = true }, { collectedPrefs = true })
        messages.add(ChatMsg(fromUser = true, text = text))
        // A random id keeps the placeholder findable even if other messages are added while the
        // reply streams.
        val assistantId = UUID.randomUUID().toString()
        messages.add(ChatMsg(id = assistantId, fromUser = false, text = "", thinking = true))
        scope.launch {
            busy = true
            try {
                streamReply(session, text) { streamed ->
                    // Look the placeholder up by id on every delta, not by a saved position. Each
                    // update shows the full reply so far and clears the "Thinking…" state on the
                    // first chunk.
                    val index = messages.indexOfFirst { it.id == assistantId }
                    if (index >= 0) {
                        messages[index] = messages[index].copy(text = streamed, thinking = false)
                    }
                }
            } catch (_: Exception) {
                // Backend unavailable: answer with a scripted reply instead.
                val reply = when {
                    !collectedPurpose -> {
                        collectedPurpose = true
                        "Got it. Morning or evening preference for the flight?"
                    }
                    !collectedPrefs -> {
                        collectedPrefs = true
                        "Noted. I’ll prepare ${session.tripDraft.origin} → ${session.tripDraft.destination} with your preferences."
                    }
                    else -> "Ready when you are — continue to trip details to search flights."
                }
                // If the placeholder is no longer in the list, the scripted reply is dropped.
                val index = messages.indexOfFirst { it.id == assistantId }
                if (index >= 0) {
                    messages[index] = messages[index].copy(text = reply, thinking = false)
                }
            } finally {
                // busy is cleared on success and on failure, so ChatInput is re-enabled either
                // way.
                busy = false
            }
        }
    }

    // The effect is keyed on size, so it scrolls when a message is added but not when a streamed
    // delta only changes a message's text.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.lastIndex)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AnamayaColors.cream),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Plan a trip", fontWeight = FontWeight.SemiBold, fontSize = 18.sp)
            // This button skips the chip stages and calls onContinue directly.
            TextButton(onClick = onContinue) { Text("Continue") }
        }

        LazyColumn(
            state = listState,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(messages, key = { it.id }) { msg ->
                TextBubble(ChatBubble(msg.id, msg.fromUser, msg.text, thinking = msg.thinking))
            }
            // The chips sit as the last list item, below the messages, so they scroll with the
            // conversation.
            item {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    chips.forEach { chip ->
                        SelectionChip(chip) { send(chip) }
                    }
                }
            }
        }

        // The current field text goes through the same send path as the chips.
        ChatInput(input, { input = it }, "Describe your trip…", busy) { send(input) }
    }
}

/**
 * These lists are both the chips shown and the exact vocabulary applySlots matches against.
 */
private val purposeChips = listOf("Work trip", "Conference", "Client visit")
private val timeChips = listOf("Morning", "Afternoon", "Evening")
private val flexChips = listOf("Flexible flight", "Nonstop only", "Cheapest")

/**
 * Fills session.tripDraft from one message, by the same rules in the planner and in the chat.
 * onPurpose and onPrefs run when the message completes that stage of the planner.
 */
internal fun applySlots(session: SessionStore, text: String, onPurpose: () -> Unit = {}, onPrefs: () -> Unit = {}) {
    // The lowercased copy is used only for the city checks; chip checks use equals ignoring case,
    // so "work trip" matches but "a work trip" does not.
    val lower = text.lowercase()
    if (purposeChips.any { it.equals(text, ignoreCase = true) }) {
        session.tripDraft = session.tripDraft.copy(purpose = text)
        onPurpose()
    }
    if (timeChips.any { it.equals(text, ignoreCase = true) }) {
        session.tripDraft = session.tripDraft.copy(flightPreference = text)
        onPrefs()
    }
    // A time chip or a flex chip each completes the preferences stage on its own.
    if (flexChips.any { it.equals(text, ignoreCase = true) }) {
        session.tripDraft = session.tripDraft.copy(flexibility = text)
        onPrefs()
    }
    // These are substring matches, and both run in order, so a message naming both cities ends
    // with Zurich as the destination.
    if (lower.contains("singapore")) session.tripDraft = session.tripDraft.copy(destination = "Singapore", destinationCode = "SIN")
    if (lower.contains("zurich")) session.tripDraft = session.tripDraft.copy(destination = "Zurich", destinationCode = "ZRH")
}

/**
 * Sends one message to the assistant and hands the whole reply received so far to onText on each
 * chunk. Meta events keep the session's chat id; a failure throws.
 */
internal suspend fun streamReply(session: SessionStore, text: String, onText: (String) -> Unit) = withContext(Dispatchers.IO) {
    // The accumulated text grows with each chunk: deltas "Hi" then " there" produce onText("Hi"),
    // then onText("Hi there").
    var streamed = ""
    AnamayaApi.streamChat(
        text,
        session.chatSessionId,
        session.user?.token.orEmpty(),
        { sid -> sid?.let { session.chatSessionId = it } },
        { delta ->
            streamed += delta
            onText(streamed)
        },
    )
}
