/*
 * Builds the home, trips and profile tabs, reading the signed-in user and the pending approval
 * count straight from a SessionStore during composition. AIHomeScreen picks a greeting from the
 * device clock and shows the user's first name. Taps on the prompt row and on the "Book a trip"
 * card both go to onBook, while the approval card goes to onApprove. ProfileScreen shows the
 * user's name and email above a sign-out button that calls session.logout().
 */
package net.dravonor.maya.traveler.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.AirplaneTicket
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.ui.shared.AnamayaLogoMark
import net.dravonor.maya.traveler.ui.shared.SecondaryButton
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

private val ticketIcon: @Composable (() -> Unit) = @Composable {
    Icon(Icons.AutoMirrored.Outlined.AirplaneTicket, contentDescription = null, tint = AnamayaColors.teal)
}

private val verifiedIcon: @Composable (() -> Unit) = @Composable {
    Icon(Icons.Outlined.Verified, contentDescription = null, tint = AnamayaColors.teal)
}

@Composable
fun AIHomeScreen(session: SessionStore, onBook: () -> Unit, onApprove: () -> Unit) {
    // The hour is read again on every recomposition and is not remembered, using the default time
    // zone; 0–11 gives morning, 12–17 afternoon and 18–23 evening, so 17:59 (hour 17) is afternoon
    // and 18:00 is evening.
    val greeting = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
        in 0..11 -> "Good morning"
        in 12..17 -> "Good afternoon"
        else -> "Good evening"
    }
    // Only the first character is uppercased, so "ana" becomes "Ana" and the rest is left as it
    // is; "Maya" is used only when user or firstNameOrTraveler is null.
    val first = session.user?.firstNameOrTraveler?.replaceFirstChar { it.uppercase() } ?: "Maya"
    // Background comes before verticalScroll, so cream fills the whole viewport; padding comes
    // after it, so the 20dp inset scrolls with the content.
    Column(
        Modifier.fillMaxSize().background(AnamayaColors.cream).verticalScroll(rememberScrollState()).padding(20.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AnamayaLogoMark(size = 36)
            // Padding on an empty Spacer gives it 8dp on every side, so the logo and the label end
            // up 16dp apart.
            Spacer(Modifier.padding(8.dp))
            Text("ANAMAYA.AI", color = AnamayaColors.teal, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(20.dp))
        Text("$greeting, $first", color = AnamayaColors.ink, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        // search-style prompt; opens booking
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(AnamayaColors.white)
                .clickable(onClick = onBook).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) { Text("✦  Where do you need to go?", color = AnamayaColors.muted) }
        Spacer(Modifier.height(16.dp))
        // Both cards take weight 1f, so they split the row width equally after the 12dp gap; Top
        // alignment keeps them level even if one title wraps.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            HomeCard(Modifier.weight(1f), "Book a trip", "AI-assisted", {
                Canvas(Modifier.size(22.dp)) { drawCircle(AnamayaColors.teal, style = Stroke(width = 4f)) }
            }, onBook)
            // The count is put into the title exactly as SessionStore returns it, with no
            // formatting.
            HomeCard(Modifier.weight(1f), "Approve ${session.pendingApprovalCount} requests", "Needs you", {
                // Passing the canvas's own size makes the gold shape fill the whole 22dp canvas.
                Canvas(Modifier.size(22.dp)) { drawRoundRect(AnamayaColors.gold, size = size) }
            }, onApprove)
        }
    }
}

/**
 * Clip comes before clickable, so the ripple stays inside the rounded corners. Clickable comes
 * before padding, so the padding area also takes taps. Because height is applied inside the 16dp
 * padding, the content area is 130dp and the whole card is 162dp tall.
 */
@Composable
private fun HomeCard(modifier: Modifier, title: String, subtitle: String, icon: @Composable () -> Unit, onClick: () -> Unit) {
    Column(
        modifier.clip(RoundedCornerShape(18.dp)).background(AnamayaColors.white).clickable(onClick = onClick)
            .padding(16.dp).height(130.dp), verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        icon()
        Text(title, color = AnamayaColors.ink, fontWeight = FontWeight.SemiBold)
        Text(subtitle, color = AnamayaColors.muted, fontSize = 13.sp)
    }
}

/**
 * A static centered message with no inputs and no actions.
 */
@Composable
fun TripsPlaceholderScreen() {
    Column(Modifier.fillMaxSize().background(AnamayaColors.cream).padding(24.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Your trips", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text("Upcoming and past trips will appear here.", color = AnamayaColors.muted)
    }
}

@Composable
fun ProfileScreen(session: SessionStore) {
    Column(Modifier.fillMaxSize().background(AnamayaColors.cream).padding(24.dp)) {
        AnamayaLogoMark(size = 48)
        Spacer(Modifier.height(16.dp))
        Text(session.user?.displayName ?: "Traveler", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // With no user this shows an empty string, and that empty line still takes up space under
        // the name.
        Text(session.user?.email ?: "", color = AnamayaColors.muted)
        // The Column fills the screen, so this weighted spacer takes all the leftover height and
        // pushes the sign-out button to the bottom.
        Spacer(Modifier.weight(1f))
        SecondaryButton("Sign out") { session.logout() }
    }
}
