/*
 * Checks the Trips tab with the backend down before each test, so its pending approvals come from
 * the demo data. Tapping one traveler opens an e-ticket with a boarding QR, and Close must remove
 * it while the list stays.
 */
package net.dravonor.maya.traveler

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun backendDown() = FakeBackend.down()

    @Test
    fun pendingApprovalOpensAndClosesItsEticket() {
        rule.signInNewWorkspace()
        rule.click("Trips")
        rule.waitForText("Sam Rivera")
        rule.click("Alex Chen")
        rule.waitForText("Boarding QR")
        rule.click("Close")
        // Polls up to five seconds for no "Boarding QR" node, since the ticket need not be gone
        // when click returns.
        rule.waitUntil(5_000) { rule.onAllNodesWithTextCount("Boarding QR") == 0 }
        rule.onNodeWithText("Alex Chen").assertExists()
    }
}
