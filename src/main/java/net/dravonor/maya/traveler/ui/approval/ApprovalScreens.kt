/*
 * Renders the approval flow over a shared SessionStore: an inbox lists pending bookings, a detail
 * screen acts on one of them, and a confirmation screen shows the result. The inbox refreshes
 * approvals once when it enters composition and hands the chosen booking to onOpen. The detail
 * screen then looks that booking up again by id in session.approvals, falling back to
 * session.confirmedBooking. Approving runs session.approve in a coroutine and calls onConfirmed
 * only if it returns without throwing; ConfirmedScreen then reads confirmedBooking, or the trip
 * draft's destination when that is null. Declining edits session.approvals and
 * pendingApprovalCount directly.
 */
package net.dravonor.maya.traveler.ui.approval

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.model.BookingSummary
import net.dravonor.maya.traveler.ui.shared.PrimaryButton
import net.dravonor.maya.traveler.ui.shared.RowItem
import net.dravonor.maya.traveler.ui.shared.SecondaryButton
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

/**
 * Shows each pending approval as a card and passes the whole booking object, not only its id, to
 * onOpen.
 */
@Composable
fun ApprovalsInboxScreen(
    session: SessionStore,
    onOpen: (BookingSummary) -> Unit,
) {
    // The Unit key runs the refresh once each time the screen enters composition, not on every
    // recomposition, and it does not run again when approvals change.
    LaunchedEffect(Unit) { session.refreshApprovals() }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(AnamayaColors.cream)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The empty-state text is an extra item above the list; with no approvals, the items call
        // below adds nothing, so this text is the only content.
        if (session.approvals.isEmpty()) {
            item {
                Text(
                    "When your manager sends a request for approval, it lands here. Keep the app close \u2014 we'll keep you posted.",
                    color = AnamayaColors.inkSoft,
                )
            }
        }
        // Keying by id ties each row to its booking when bookings are removed or reordered, and
        // LazyColumn throws if two bookings share an id.
        items(session.approvals, key = { it.id }) { booking ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(AnamayaColors.white)
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(booking.travelerName, fontWeight = FontWeight.SemiBold)
                // toInt drops the fraction, so a total of 1234.99 shows as 1234.
                Text("${booking.destination} \u2022 ${booking.currency} ${booking.total.toInt()}", color = AnamayaColors.muted)
                Text(booking.status, color = AnamayaColors.teal, fontWeight = FontWeight.Medium)
                TextButton(onClick = { onOpen(booking) }) {
                    Text("Open")
                }
            }
        }
    }
}

@Composable
fun ApprovalDetailScreen(
    session: SessionStore,
    bookingId: String,
    onConfirmed: () -> Unit,
) {
    // If the id is not among pending approvals, the confirmed booking is shown instead when it has
    // the same id (just approved). Otherwise the screen's message appears (a declined request), or
    // the not-found text when there is none.
    val booking = session.approvals.firstOrNull { it.id == bookingId }
        ?: session.confirmedBooking?.takeIf { it.id == bookingId }
    // remember keeps the message across recompositions, so text set just before the booking leaves
    // approvals is still there for the not-found branch below.
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The remembered message and scope are created before this early return, so they exist on both
    // paths and stay in the same order across recompositions.
    if (booking == null) {
        Text(message ?: "Booking not found", modifier = Modifier.padding(20.dp))
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AnamayaColors.cream)
            .padding(20.dp),
    ) {
        Text("Approval", fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(booking.travelerName, color = AnamayaColors.muted)
        Spacer(Modifier.height(16.dp))
        RowItem("Destination", booking.destination)
        RowItem("Flight", booking.flightLabel)
        RowItem("Hotel", booking.hotelLabel)
        RowItem("Total", "${booking.currency} ${booking.total.toInt()}")
        booking.policyNote?.let {
            Spacer(Modifier.height(12.dp))
            Text(
                it,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(AnamayaColors.policy)
                    .padding(12.dp),
                fontWeight = FontWeight.SemiBold,
            )
        }
        message?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = AnamayaColors.teal)
        }
        // The weighted spacer takes all leftover height, which pushes the action buttons to the
        // bottom of the column.
        Spacer(Modifier.weight(1f))
        // Each tap launches a new coroutine in the screen's scope, and that scope is cancelled if
        // the screen leaves composition before approve returns.
        PrimaryButton("Approve trip", false, onClick = {
            scope.launch {
                // A failed approval stays pending and says why.
                runCatching { session.approve(booking) }
                    .onFailure { message = "Approval failed: ${it.message}" }
                    // Navigation belongs on the main thread, like the session's own state updates.
                    .onSuccess { withContext(Dispatchers.Main) { onConfirmed() } }
            }
        })
        Spacer(Modifier.height(10.dp))
        // Only sets the local message: nothing is passed to the session, and the booking stays in
        // approvals.
        SecondaryButton("Request change", onClick = {
            message = "Change requested — traveler will be notified."
        })
        Spacer(Modifier.height(8.dp))
        // Removing the booking makes the lookup at the top return null on the next recomposition,
        // so the screen switches to the not-found branch and shows the message set here. The count
        // is taken from the list size after the removal, so both stay in step: removing one of
        // three bookings leaves both at 2.
        TextButton(
            onClick = {
                message = "Decline is recorded (stub until reject API is confirmed)."
                session.approvals.removeAll { it.id == booking.id }
                session.pendingApprovalCount = session.approvals.size
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Decline", color = MaterialTheme.colorScheme.error)
        }
    }
}

@Composable
fun ConfirmedScreen(session: SessionStore, onHome: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AnamayaColors.cream)
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Equal weights above and below the content centre the icon and text vertically while the
        // home button stays at the bottom.
        Spacer(Modifier.weight(1f))
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(AnamayaColors.success.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Default.CheckCircle,
                contentDescription = null,
                tint = AnamayaColors.success,
                modifier = Modifier.size(64.dp),
            )
        }
        Spacer(Modifier.height(20.dp))
        Text("Trip confirmed", fontSize = 28.sp, fontWeight = FontWeight.Bold)
        // When there is no confirmed booking, the destination comes from the trip draft, so the
        // headline still names a place.
        val dest = session.confirmedBooking?.destination ?: session.tripDraft.destination
        Text("You're going to $dest.", color = AnamayaColors.inkSoft, fontSize = 17.sp)
        // The details card is drawn only when a confirmed booking exists; otherwise the screen
        // shows just the headline and the home button.
        session.confirmedBooking?.let { b ->
            Spacer(Modifier.height(20.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(AnamayaColors.white)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(b.flightLabel)
                Text(b.hotelLabel)
                Text("Status: ${b.status}", color = AnamayaColors.teal)
            }
        }
        Spacer(Modifier.weight(1f))
        PrimaryButton("Back to home", false, onClick = onHome)
    }
}
