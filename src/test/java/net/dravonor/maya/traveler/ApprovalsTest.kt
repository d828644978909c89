/*
 * UI tests for an approver, run under Robolectric against a FakeBackend. The backend answers
 * login, lists two bookings needing approval, refuses approval of one with 409 and accepts the
 * rest, and streams a short chat reply. Each test signs in, then works through approving,
 * declining, requesting a change or using the trip planner. It checks both the screen and the
 * requests the backend recorded.
 */
package net.dravonor.maya.traveler

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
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
class ApprovalsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Two pending bookings, which is where the home button's "Approve 2 requests" comes from.
     */
    private val pending = listOf(
        """{"id":"bk-301","travelerName":"Priya Nair","destination":"Zurich","totalAmount":1890.0}""",
        """{"id":"bk-302","travelerName":"Tom Becker","destination":"Singapore","totalAmount":655.0}""",
    )

    private val backend = FakeBackend { request ->
        when {
            request.startsWith("POST /api/v1/auth/login") -> 200 to
                """{"data":{"id":"u-2","email":"lee@acme.example","firstName":"Lee","lastName":"Park","token":"t-lee"}}"""
            request.startsWith("GET /api/v1/bookings/need-approval") -> 200 to
                """{"data":{"content":[${pending.joinToString(",")}]}}"""
            // Must stay above the general approve rule: when takes the first matching branch, so
            // only bk-302 gets the 409.
            request.startsWith("PUT /api/v1/bookings/approve/bk-302") -> 409 to "{}"
            request.startsWith("PUT /api/v1/bookings/approve/") -> 200 to "{}"
            // Two deltas that join into "Noted for Zurich.", the text the planner test waits for.
            request.startsWith("POST /api/chat/stream") -> 200 to FakeBackend.events(
                """{"type":"delta","text":"Noted"}""",
                """{"type":"delta","text":" for Zurich."}""",
                "[DONE]",
            )
            else -> 404 to "{}"
        }
    }

    /**
     * Closing stops the server and clears the API property, so no test sees another test's
     * backend.
     */
    @After
    fun stop() = backend.close()

    private fun openFirstRequest() {
        rule.signIn("lee@acme.example", "approve456")
        rule.click("Approve 2 requests")
        rule.waitForText("Priya Nair")
        // The first Open belongs to the first pending booking, bk-301.
        rule.onAllNodesWithText("Open").onFirst().performClick()
        rule.waitForText("Approval")
    }

    @Test
    fun approvingConfirmsAtTheBackendAndReturnsHome() {
        openFirstRequest()
        rule.click("Approve trip")
        rule.waitForText("Trip confirmed")
        rule.waitForText("You're going to Zurich.")
        // Recorded requests carry the Authorization header after the path, so this checks that the
        // token from the login response was sent.
        assertTrue(backend.requests.any { it.startsWith("PUT /api/v1/bookings/approve/bk-301 Bearer t-lee") })
        rule.click("Back to home")
        rule.waitForText(", Lee", substring = true)
        // The fake still lists both bookings, yet the count is expected to drop from 2 to 1.
        rule.onNodeWithText("Approve 1 requests").assertIsDisplayed()
    }

    @Test
    fun aRefusedApprovalStaysAndADeclinedRequestDoesNotShowTheLastApproval() {
        openFirstRequest()
        rule.click("Approve trip")
        rule.click("Back to home")
        rule.click("Approve 1 requests")
        rule.waitUntil(5_000) { rule.onAllNodesWithTextCount("Open") == 2 }
        // Index 1 is Tom Becker's bk-302, the booking the fake refuses.
        rule.onAllNodesWithText("Open")[1].performClick()
        rule.waitForText("Tom Becker")
        rule.click("Approve trip")
        // The 409 status and the fake's body appear in the error text.
        rule.waitForText("Approval failed: API 409: {}")
        rule.click("Decline")
        rule.waitForText("Decline is recorded (stub until reject API is confirmed).")
        assertEquals(0, rule.onAllNodesWithTextCount("Tom Becker") + rule.onAllNodesWithTextCount("Priya Nair"))
    }

    @Test
    fun requestChangeShowsItsMessageAndDeclineLeavesTheInbox() {
        openFirstRequest()
        rule.click("Request change")
        rule.waitForText("Change requested — traveler will be notified.")
        rule.click("Decline")
        rule.waitForText("Decline is recorded (stub until reject API is confirmed).")
        rule.click("Chat")
        rule.waitForText("Approve 1 requests")
    }

    @Test
    fun plannerFillsTheDraftAndReturnsToTheChatSummary() {
        rule.signIn("lee@acme.example", "approve456")
        rule.click("Book a trip")
        rule.click("Work trip")
        rule.waitForText("Noted for Zurich.")
        rule.type("Describe your trip…", "Zurich")
        rule.click("➤")
        // A second message streams the same reply, so the text appears twice.
        rule.waitUntil(5_000) { rule.onAllNodesWithTextCount("Noted for Zurich.") == 2 }
        rule.click("Continue")
        // Only Zurich was typed, yet the summary is expected to start from Jakarta.
        rule.waitForText("Jakarta → Zurich")
        rule.onNodeWithText("Looks good — search").assertIsDisplayed()
    }
}
