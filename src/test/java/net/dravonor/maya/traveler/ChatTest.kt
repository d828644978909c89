/*
 * UI tests for the chat's booking flow, run under Robolectric against a FakeBackend with a
 * streamed reply, one flight and one hotel. Each test signs in as a new workspace. The main test
 * follows one message through summary, flight, hotel, review and approval to the e-ticket, then
 * finds that booking in Trips. The others cover asking for a change and blank input.
 */
package net.dravonor.maya.traveler

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val backend = FakeBackend { request ->
        when {
            // A meta event and then two deltas; the deltas join into "Singapore it is.", which
            // sayAndSeeSummary waits for.
            request.startsWith("POST /api/chat/stream") -> 200 to FakeBackend.events(
                """{"type":"meta","session_id":"chat-7"}""",
                """{"type":"delta","text":"Singapore "}""",
                """{"type":"delta","text":"it is."}""",
                "[DONE]",
            )
            request.startsWith("POST /api/v1/flight/search/one-way") -> 200 to
                """{"data":{"oneWayFlightSearchResults":[{"flightId":"f-2","airlineName":"Scoot","flightNumber":"TR 277","totalFare":142.0}]}}"""
            // Both hotel endpoints are answered: a geo list here and the discovery search below
            // with one property.
            request.startsWith("POST /api/v1/hotel/geo/list") -> 200 to """{"data":[{"geoId":"700001"}]}"""
            request.startsWith("POST /api/v1/hotel/discovery") -> 200 to
                """{"data":{"properties":[{"propertyId":"h-1","name":"Bugis Loft","priceFrom":131.0,"area":"Bugis"}]}}"""
            else -> 404 to "{}"
        }
    }

    @After
    fun stop() = backend.close()

    private fun sayAndSeeSummary(text: String) {
        rule.type("Message the assistant…", text)
        rule.onNodeWithText("➤").performClick()
        rule.waitForText("Singapore it is.")
        // The summary is expected to name Jakarta as the origin.
        rule.waitForText("Jakarta → Singapore")
    }

    @Test
    fun messageToEticketThenTrips() {
        rule.signInNewWorkspace()
        sayAndSeeSummary("Work trip to Singapore")
        // The chat request is expected to carry the session id anamaya-mobile, not the chat-7 that
        // the stream returns.
        assertTrue(backend.requests.any { it.startsWith("POST /api/chat/stream") && it.contains("\"session_id\":\"anamaya-mobile\"") })
        rule.click("Looks good — search")
        rule.click("Scoot TR 277")
        // Checks that the flight search went from CGK to SIN.
        assertTrue(backend.requests.any { it.contains("\"depAirportOrAreaCode\":\"CGK\"") && it.contains("\"arrAirportOrAreaCode\":\"SIN\"") })
        rule.click("Bugis Loft")
        rule.waitForText("Review")
        rule.click("Request approval")
        rule.click("View e-ticket")
        rule.waitForText("Boarding QR")
        // code matches any node containing ANA-, and it is checked again once the booking is
        // reopened from Trips.
        val code = rule.waitForText("ANA-", substring = true)
        rule.click("Close")

        // The booking is both confirmed and pending approval: Trips lists it once, first.
        rule.onNodeWithContentDescription("Open trips").performClick()
        rule.waitForText("Alex Chen")
        assertEquals(1, rule.onAllNodesWithText("TR 277 · CGK–SIN").fetchSemanticsNodes().size)
        val booked = rule.onNodeWithText("TR 277 · CGK–SIN").getUnclippedBoundsInRoot().top
        // A smaller top means higher on screen.
        assertTrue(booked < rule.onNodeWithText("Alex Chen").getUnclippedBoundsInRoot().top)
        rule.click("TR 277 · CGK–SIN")
        rule.waitForText("Boarding QR")
        code.assertIsDisplayed()
    }

    @Test
    fun changeRequestGoesBackToCollecting() {
        rule.signInNewWorkspace()
        sayAndSeeSummary("Singapore please")
        rule.click("Change something")
        // Matched as a substring, so the prompt may say more.
        rule.waitForText("What should we change?", substring = true)
    }

    @Test
    fun blankInputSendsNothing() {
        rule.signInNewWorkspace()
        rule.type("Message the assistant…", "   ")
        // Whitespace-only text leaves the send button disabled.
        rule.onNodeWithText("➤").assertIsNotEnabled()
        // Nothing was sent, so the home dashboard is still in place.
        rule.onNodeWithText("Book a trip").assertIsDisplayed()
        assertTrue(backend.requests.none { it.startsWith("POST /api/chat/stream") })
    }
}
