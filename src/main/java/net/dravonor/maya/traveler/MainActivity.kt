package net.dravonor.maya.traveler

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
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
import net.dravonor.maya.traveler.ui.shared.SecondaryButton
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

@Composable
fun AnamayaApp(session: SessionStore) {
    val nav = rememberNavController()
    // Read once, when the graph is first built. Later session changes are handled by the effect
    // below, not by this value.
    val startDestination = if (session.user == null) "work_email" else "main"

    // Shared by the two onboarding destinations.
    val onboardingIdentity = remember { mutableStateOf("") }

    // Keyed on the user id, so this reruns on sign-in, sign-out or a change of user. Routes other
    // than the three handled here are left alone.
    LaunchedEffect(session.user?.id) {
        // Keep navigation aligned with the session.
        val route = nav.currentBackStackEntry?.destination?.route
        if (session.user != null) {
            if (route == "work_email" || route == "new_workspace") {
                // Popping up to and including "work_email" also drops "new_workspace" above it, so
                // Back from "main" cannot return to onboarding.
                nav.navigate("main") { popUpTo("work_email") { inclusive = true } }
            }
        } else if (route == "main") {
            // Removes "main" itself, so a signed-out user cannot go Back into the shell.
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
    // A separate controller for the tabs, so their back stack is independent of the outer
    // onboarding/main graph.
    val navController = rememberNavController()
    val tabs = listOf(
        Triple("home", "Chat", null),
        Triple("trips", "Trips", Icons.Outlined.ConfirmationNumber),
        Triple("profile", "Profile", Icons.Outlined.Person),
    )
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
                )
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TripsScreen(store: SessionStore) {
    // The booking whose e-ticket is open. Null means no sheet is shown. It is plain remember, so
    // it does not survive leaving composition.
    var eticket by remember { mutableStateOf<BookingSummary?>(null) }
    // Rebuilt on every recomposition, with the confirmed booking first and then the approvals.
    val all = buildList {
        store.confirmedBooking?.let { add(it) }
        addAll(store.approvals)
    }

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
                // Ids must be unique across the confirmed booking and the approvals, because
                // LazyColumn rejects duplicate keys.
                items(all, key = { it.id }) { trip -> TripItem(trip) { eticket = it } }
            }
        }
    }

    // The sheet exists only while a booking is selected. Swipe-dismiss and Close both clear the
    // selection.
    eticket?.let { t ->
        ModalBottomSheet(
            onDismissRequest = { eticket = null },
            sheetState = rememberModalBottomSheetState(),
        ) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("E-ticket", fontWeight = FontWeight.Bold, fontSize = 20.sp)
                Text(t.destination, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text(t.travelerName)
                Text(t.flightLabel)
                Text(t.hotelLabel)
                Text(
                    t.eticketCode.orEmpty(),
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AnamayaColors.white, RoundedCornerShape(12.dp))
                        .padding(16.dp),
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .background(AnamayaColors.ink.copy(alpha = 0.08f), RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("Boarding QR", color = AnamayaColors.muted)
                }
                SecondaryButton("Close", onClick = { eticket = null })
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
