/*
 * Runs the two sign-in steps. WorkEmailDestination takes the work email and asks SessionStore
 * whether a workspace exists for it. It then either reveals a password field and logs in on a
 * coroutine, or navigates to "new_workspace", where NewWorkspaceDestination creates one. Both
 * screens read and write one MutableState passed in by the caller, so the email typed on the first
 * step is the one the second step shows and submits. fieldColors gives the outlined fields their
 * palette and is also used by the chat input.
 */
package net.dravonor.maya.traveler.ui.auth

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.ui.shared.AnamayaLogoMark
import net.dravonor.maya.traveler.ui.shared.PrimaryButton
import net.dravonor.maya.traveler.ui.shared.SecondaryButton
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

/** Text-field colours of the app's palette. */
@Composable
fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = AnamayaColors.white,
    unfocusedContainerColor = AnamayaColors.white,
    focusedBorderColor = AnamayaColors.teal,
    unfocusedBorderColor = AnamayaColors.line,
    focusedLabelColor = AnamayaColors.teal,
    cursorColor = AnamayaColors.teal,
)

/**
 * Sign-in: the work email first; a known workspace then asks for the password, a new one goes on
 * to "new_workspace". Success needs no navigation here: AnamayaApp follows the session's user.
 */
@Composable
fun WorkEmailDestination(session: SessionStore, nav: NavController, identity: MutableState<String>) {
    // Delegating to identity keeps the email in the caller's state, so it outlives this screen and
    // is the same value NewWorkspaceDestination reads.
    var email by identity
    // Stays false until Continue finds a known workspace; any edit to the email sets it back,
    // which returns the button to the Continue step.
    var askPassword by remember { mutableStateOf(false) }
    var password by remember { mutableStateOf("") }
    // Holds the last login failure's message; null hides the error text, and any edit to either
    // field clears it.
    var error by remember { mutableStateOf<String?>(null) }
    // True while a login runs, which disables the primary button.
    var busy by remember { mutableStateOf(false) }
    // Sign-in goes on after this screen leaves (success moves to "main" while the approvals still
    // load), so it runs in the activity's scope rather than this screen's.
    val scope = (LocalContext.current as ComponentActivity).lifecycleScope

    Column(
        Modifier.fillMaxSize().background(AnamayaColors.cream).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AnamayaLogoMark()
        Text("Sign in with your work email", color = AnamayaColors.ink, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        // Editing the email drops back to the email step, while the password typed so far stays in
        // its own state.
        OutlinedTextField(
            value = email,
            onValueChange = { email = it; askPassword = false; error = null },
            label = { Text("Work email") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = fieldColors(),
        )
        if (askPassword) {
            OutlinedTextField(
                value = password,
                onValueChange = { password = it; error = null },
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = fieldColors(),
            )
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // One button drives both steps: with askPassword false it checks the email, otherwise it
        // signs in. A blank email disables it at either step.
        PrimaryButton(if (askPassword) "Sign in" else "Continue", enabled = email.isNotBlank() && !busy) {
            if (!askPassword) {
                session.continueWithEmail(email)
                // needsWorkspace is read right after continueWithEmail returns, so that call must
                // already have set it; true goes to the new-workspace screen, false reveals the
                // password field.
                if (session.needsWorkspace) nav.navigate("new_workspace") else askPassword = true
            } else {
                scope.launch {
                    // busy is set inside the coroutine, so the button disables once the coroutine
                    // starts running.
                    busy = true
                    try {
                        session.login(email, password)
                    } catch (e: Exception) {
                        // The failure's message becomes the error text under the fields.
                        error = e.message
                    } finally {
                        // Runs on success and failure alike, so the button re-enables after a
                        // failed attempt.
                        busy = false
                    }
                }
            }
        }
    }
}

/** A new company: creates the workspace for the email given on the previous step. */
@Composable
fun NewWorkspaceDestination(session: SessionStore, nav: NavController, identity: MutableState<String>) {
    Column(
        Modifier.fillMaxSize().background(AnamayaColors.cream).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AnamayaLogoMark()
        Text("Create your workspace", color = AnamayaColors.ink, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        // identity.value is the email entered on the previous step, because both screens share
        // that state.
        Text("No workspace uses ${identity.value} yet. Create one to start booking.", color = AnamayaColors.inkSoft)
        PrimaryButton("Create workspace") { session.createWorkspaceAndContinue(identity.value) }
        // Going back returns to the email step, where the field still holds identity's value.
        SecondaryButton("Use another email") { nav.popBackStack() }
    }
}
