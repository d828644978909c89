/*
 * Hosts the app's Compose UI. The activity builds one SessionStore and passes it through a
 * two-level navigation tree. The outer graph picks onboarding or the main shell from whether the
 * session has a user, and an effect moves the user across when that changes later. The main shell
 * has its own nav controller, which covers three bottom-bar tabs and the approval flow of inbox,
 * detail and confirmed. The Trips tab merges the confirmed booking with the approvals and opens an
 * e-ticket sheet for a tapped row.
 */
package net.dravonor.maya.traveler

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.model.BookingSummary
import net.dravonor.maya.traveler.navigation.Routes
import net.dravonor.maya.traveler.ui.approval.ApprovalDetailScreen
import net.dravonor.maya.traveler.ui.approval.ApprovalsInboxScreen
import net.dravonor.maya.traveler.ui.approval.ConfirmedScreen
import net.dravonor.maya.traveler.ui.auth.NewWorkspaceDestination
import net.dravonor.maya.traveler.ui.auth.WorkEmailDestination
import net.dravonor.maya.traveler.ui.chat.AiChatScreen
import net.dravonor.maya.traveler.ui.home.ProfileScreen
import net.dravonor.maya.traveler.ui.shared.EticketSheet
import net.dravonor.maya.traveler.ui.theme.AnamayaColors
import net.dravonor.maya.traveler.ui.theme.AnamayaTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs again whenever the activity is recreated, so each new instance gets a
        // fresh SessionStore, and every screen below receives this same instance.
        val session = SessionStore(this)
        setContent { AnamayaTheme { AnamayaApp(session) } }
    }
}

@Composable
fun AnamayaApp(session: SessionStore) {
    val nav = rememberNavController()
    // With no user the graph opens on the sign-in destination, otherwise it goes straight to the
    // shell.
    val startDestination = if (session.user == null) "work_email" else "main"

    // Shared by the two onboarding destinations.
    val onboardingIdentity = remember { mutableStateOf("") }

    // Keyed on the user id, so this runs on first composition and again on every sign-in, sign-out
    // or user switch. A null route matches neither branch, so nothing happens.
    LaunchedEffect(session.user?.id) {
        // Keep navigation aligned with the session.
        val route = nav.currentBackStackEntry?.destination?.route
        if (session.user != null) {
            if (route == "work_email" || route == "new_workspace") {
                // Popping up to "work_email" inclusively clears all onboarding. For example, a
                // stack of work_email then new_workspace becomes just main, so Back cannot return
                // to sign-in.
                nav.navigate("main") { popUpTo("work_email") { inclusive = true } }
            }
        } else if (route == "main") {
            // Removing "main" on sign-out leaves only the sign-in screen on the stack.
            nav.navigate("work_email") { popUpTo("main") { inclusive = true } }
        }
    }

    NavHost(navController = nav, startDestination = startDestination) {
        composable("work_email") {
            WorkEmailDestination(session, nav, onboardingIdentity)
        }
        composable("new_workspace") {
            NewWorkspaceDestination(session, nav, onboardingIdentity)
        }
        composable("main") {
            MainShell(session)
        }
    }
}

@Composable
private fun MainShell(session: SessionStore) {
    // This controller is separate from the outer one, so the tab and approval routes exist only
    // inside this NavHost.
    val navController = rememberNavController()
    // Chat has no icon, so its item's icon slot draws nothing and only the label shows.
    val tabs = listOf(
        Triple("home", "Chat", null),
        Triple("trips", "Trips", Icons.Outlined.ConfirmationNumber),
        Triple("profile", "Profile", Icons.Outlined.Person),
    )
    // This is read as state, so the bar recomposes and highlights the matching tab. On approval
    // routes no tab matches, so none is selected.
    val current = navController.currentBackStackEntryAsState().value?.destination?.route
    Scaffold(
        containerColor = AnamayaColors.cream,
        bottomBar = {
            NavigationBar(containerColor = AnamayaColors.cream) {
                tabs.forEach { (route, label, icon) ->
                    NavigationBarItem(
                        selected = current == route,
                        onClick = {
                            if (current != route) navController.navigate(route) { launchSingleTop = true }
                        },
                        icon = { icon?.let { Icon(it, contentDescription = null) } },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController = navController, startDestination = "home", modifier = Modifier.padding(padding)) {
            composable("home") {
                AiChatScreen(
                    session = session,
                    onOpenTrips = { navController.navigate("trips") },
                    onOpenProfile = { navController.navigate("profile") },
                    onApprove = { navController.navigate(Routes.APPROVE) },
                )
            }
            composable(Routes.APPROVE) {
                // The tapped item's id is built into the detail route.
                ApprovalsInboxScreen(session) { navController.navigate(Routes.approvalDetail(it.id)) }
            }
            composable(Routes.APPROVAL_DETAIL) { entry ->
                ApprovalDetailScreen(session, entry.arguments?.getString("id").orEmpty()) { navController.navigate(Routes.CONFIRMED) }
            }
            composable(Routes.CONFIRMED) {
                // With inclusive false, the HOME entry is kept and everything above it is dropped:
                // home, approve, detail, confirmed becomes home.
                ConfirmedScreen(session) { navController.popBackStack(Routes.HOME, inclusive = false) }
            }
            composable("trips") {
                TripsScreen(session)
            }
            composable("profile") {
                ProfileScreen(session)
            }
        }
    }
}

@Composable
private fun TripsScreen(store: SessionStore) {
    // This holds the booking whose e-ticket is open. Null means the sheet is closed.
    var eticket by remember { mutableStateOf<BookingSummary?>(null) }
    // Rebuilt on every recomposition, with the confirmed booking first and then the approvals. A
    // booking that is in both is listed once, as the confirmed one.
    val all = buildList {
        store.confirmedBooking?.let { add(it) }
        addAll(store.approvals)
    }.distinctBy { it.id }

    Column(Modifier.fillMaxSize().background(AnamayaColors.cream)) {
        Text("Trips", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(20.dp))
        if (all.isEmpty()) {
            Text(
                "No trips yet — book from Chat. Fewer steps than the web.",
                color = AnamayaColors.muted,
                modifier = Modifier.padding(20.dp),
            )
        } else {
            LazyColumn {
                // LazyColumn needs unique keys, and distinctBy above guarantees them. A tap stores
                // the row's booking, which opens the sheet.
                items(all, key = { it.id }) { trip -> TripItem(trip) { eticket = it } }
            }
        }
    }

    // The sheet stays while eticket is non-null. Its dismiss callback clears the value, which
    // removes the sheet.
    eticket?.let { t -> EticketSheet(t) { eticket = null } }
}

/** One row of the Trips list; a tap hands the booking back, so its e-ticket opens. */
@Composable
private fun TripItem(trip: BookingSummary, onOpen: (BookingSummary) -> Unit) {
    // clickable comes before padding, so the padded margin is part of the tap target.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable { onOpen(trip) }
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(trip.destination, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Text(trip.travelerName, color = AnamayaColors.inkSoft)
        Text(trip.flightLabel)
        Text(trip.hotelLabel)
        // SpaceBetween pushes the status to the left edge and the total to the right.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(trip.status, color = AnamayaColors.teal, fontWeight = FontWeight.Medium)
            Text(trip.totalLabel, fontWeight = FontWeight.SemiBold)
        }
    }
}
