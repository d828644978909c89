/*
 * Tests chat rules without the UI. applySlots fills the session's trip draft from free text and
 * calls the purpose or preferences callback when a reply matches a chip. FlightSelectAction stores
 * the chosen flight, appends bubbles and moves the chat phase.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.model.DemoFixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    private val session = SessionStore(ApplicationProvider.getApplicationContext())

    @Test
    fun slotsTakeWholeChipLabelsAndCitiesAnywhere() {
        val stages = mutableListOf<String>()
        // Each callback appends its stage name, so the list shows which replies counted as
        // answering a step.
        fun apply(text: String) = applySlots(session, text, { stages += "purpose" }, { stages += "prefs" })

        // A phrase containing "work trip" sets the purpose but fires no callback; only the bare
        // chip text "conference" advances the purpose stage.
        apply("a work trip")
        assertEquals("Work trip" to emptyList<String>(), session.tripDraft.purpose to stages.toList())
        apply("conference")
        apply("Evening")
        // "Evening" fills the flight preference and "Nonstop only" the flexibility, each firing
        // the preferences callback.
        apply("Nonstop only")
        assertEquals(listOf("purpose", "prefs", "prefs"), stages)
        val draft = session.tripDraft
        assertEquals(listOf("conference", "Evening", "Nonstop only"), listOf(draft.purpose, draft.flightPreference, draft.flexibility))

        // With two cities in one reply, the later one, Zurich, sets destination and code.
        apply("Singapore, then on to Zurich")
        assertEquals("Zurich" to "ZRH", session.tripDraft.destination to session.tripDraft.destinationCode)
    }

    @Test
    fun flightWithoutHotelGoesStraightToReview() {
        val messages = mutableStateListOf<ChatBubble>()
        val phase = mutableStateOf(ChatPhase.Flights)
        session.tripDraft = session.tripDraft.copy(needsHotel = false)

        // The unconfined scope runs the action inline, so its effects can be checked right after
        // the call.
        FlightSelectAction(CoroutineScope(Dispatchers.Unconfined), session, messages, phase)(DemoFixtures.flights[2])

        assertEquals(DemoFixtures.flights[2], session.selectedFlight)
        // Without a hotel, two text bubbles lead straight to a review bubble, no hotel list
        // appears, and the phase becomes Review.
        assertEquals(listOf(BubbleKind.Text, BubbleKind.Text, BubbleKind.Review), messages.map { it.kind })
        assertTrue(messages.none { it.kind == BubbleKind.Hotels })
        assertEquals(ChatPhase.Review, phase.value)
    }
}
