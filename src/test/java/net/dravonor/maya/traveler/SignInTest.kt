/*
 * Drives MainActivity through sign-in under Robolectric against a fake backend that answers by
 * matching each recorded request string, which starts with the method and path. Only the one
 * listed password logs in, the approvals call returns a page of three, and every other request
 * gets 401. The tests use the shared steps (signIn, type, click, waitForText) and cover live
 * sign-in, a rejected password, creating a workspace, and a saved session that survives activity
 * recreation until sign-out.
 */
package net.dravonor.maya.traveler

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each test instance builds its own backend; the handler sees the whole request string, so
     * matching on a body fragment works.
     */
    private val backend = FakeBackend { request ->
        when {
            // Only this password matches, so the "abc" attempt below falls through to 401.
            request.startsWith("POST /api/v1/auth/login") && request.contains("\"password\":\"travel123\"") -> 200 to
                """{"data":{"id":"u-1","email":"sam@acme.example","firstName":"Samantha","lastName":"Ortiz","token":"t-sam"}}"""
            // Three items, the last two with only an id, so the home screen's count reads 3 even
            // for sparse entries.
            request.startsWith("GET /api/v1/bookings/need-approval") -> 200 to
                """{"data":{"content":[{"id":"b1","destination":"Oslo"},{"id":"b2"},{"id":"b3"}]}}"""
            else -> 401 to """{"message":"no"}"""
        }
    }

    /**
     * Closes this instance's backend after each test.
     */
    @After
    fun stop() = backend.close()

    @Test
    fun backendUserSignsInToChatWithTheirName() {
        rule.signIn("sam@acme.example", "travel123")
        rule.waitForText(", Samantha", substring = true)
        rule.waitForText("Approve 3 requests")
        // Proves the login token is reused: the approvals call carries page 0, size 20 and the
        // bearer token from the login reply.
        assertTrue(backend.requests.any { it.startsWith("GET /api/v1/bookings/need-approval?page=0&size=20 Bearer t-sam") })
        rule.click("Profile")
        rule.waitForText("Samantha Ortiz")
        rule.onNodeWithText("sam@acme.example").assertIsDisplayed()
    }

    @Test
    fun rejectedShortPasswordShowsTheFailure() {
        // "abc" misses the password match, so the reachable backend answers 401 and the screen
        // stays on the email prompt.
        rule.signIn("sam@acme.example", "abc")
        rule.waitForText("Sign-in failed")
        rule.onNodeWithText("Sign in with your work email").assertIsDisplayed()
    }

    @Test
    fun newCompanyEmailCreatesAWorkspace() {
        rule.type("Work email", "ana@newco.example")
        rule.click("Continue")
        // An email with no known workspace leads to the create prompt; creating one signs in with
        // a first name taken from the address.
        rule.waitForText("No workspace uses ana@newco.example yet", substring = true)
        rule.click("Create workspace")
        rule.waitForText(", Ana", substring = true)
    }

    @Test
    fun savedSessionReopensMainUntilSignOut() {
        rule.signInNewWorkspace()
        // Recreating the activity must restore the saved session straight to the main screen.
        rule.activityRule.scenario.recreate()
        rule.waitForText(", Ana", substring = true)
        rule.click("Profile")
        rule.click("Sign out")
        rule.waitForText("Sign in with your work email")
        // After sign-out, a second recreation must stay on sign-in; the missing "Book a trip"
        // shows the main screen never returns.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Sign in with your work email")
        rule.onNodeWithText("Book a trip").assertDoesNotExist()
    }
}
