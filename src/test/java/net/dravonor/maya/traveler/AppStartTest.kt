/*
 * Starts MainActivity signed out under Robolectric and checks that the first screen is the
 * work-email step, still at its Continue stage rather than the password.
 */
package net.dravonor.maya.traveler

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun signedOutStartOpensTheWorkEmailScreen() {
        rule.onNodeWithText("Sign in with your work email").assertIsDisplayed()
        rule.onNodeWithText("Continue").assertIsDisplayed()
    }
}
