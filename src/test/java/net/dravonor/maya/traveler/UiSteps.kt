package net.dravonor.maya.traveler

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput

/** Waits until [text] shows, then returns its last node. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodesWithText(text, substring).onLast()
}

/** Clicks [text] through its click action, as a touch would, even while its list is still scrolling. */
fun ComposeTestRule.click(text: String) = waitForText(text).performSemanticsAction(SemanticsActions.OnClick)

/** Types into the text field that shows [label] (its label or placeholder). */
fun ComposeTestRule.type(label: String, text: String) =
    onNode(hasSetTextAction() and androidx.compose.ui.test.hasText(label)).performTextInput(text)

/** Signs in as a new company's user, which needs no backend. */
fun ComposeTestRule.signInNewWorkspace(email: String = "ana@newco.example") {
    type("Work email", email)
    click("Continue")
    click("Create workspace")
    waitForText("Book a trip")
}

fun ComposeTestRule.signIn(email: String, password: String) {
    type("Work email", email)
    click("Continue")
    type("Password", password)
    click("Sign in")
}

fun ComposeTestRule.onAllNodesWithTextCount(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().size
