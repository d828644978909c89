/*
 * Draws the chat's pieces from plain data and callbacks: message bubbles, the input row, and cards
 * for the trip summary, flight and hotel options, the review and the e-ticket. None of these
 * composables holds state. Every click goes to a callback, so the caller decides what selecting or
 * confirming does. All cards share the private ChatCard container, which gives them one white
 * rounded look.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.dravonor.maya.traveler.model.BookingSummary
import net.dravonor.maya.traveler.model.FlightOption
import net.dravonor.maya.traveler.model.HotelOption
import net.dravonor.maya.traveler.model.TripDraft
import net.dravonor.maya.traveler.ui.auth.fieldColors
import net.dravonor.maya.traveler.ui.shared.BadgeTone
import net.dravonor.maya.traveler.ui.shared.PrimaryButton
import net.dravonor.maya.traveler.ui.shared.RowItem
import net.dravonor.maya.traveler.ui.shared.SecondaryButton
import net.dravonor.maya.traveler.ui.shared.StatusBadge
import net.dravonor.maya.traveler.ui.theme.AnamayaColors

/** A plain message: the user's on the right, the assistant's on the left. */
@Composable
fun TextBubble(msg: ChatBubble) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (msg.fromUser) Arrangement.End else Arrangement.Start,
    ) {
        // A bubble marked thinking shows a placeholder instead of its text; the width is capped at
        // 300dp so long messages wrap.
        Text(
            text = if (msg.thinking) "Thinking…" else msg.text,
            modifier = Modifier
                .widthIn(max = 300.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(if (msg.fromUser) AnamayaColors.ink else AnamayaColors.tealSoft)
                .padding(14.dp),
            color = if (msg.fromUser) AnamayaColors.white else AnamayaColors.ink,
        )
    }
}

/** The message field and its send button, for the planner and the chat. */
@Composable
fun ChatInput(input: String, onValueChange: (String) -> Unit, placeholder: String, busy: Boolean, onSend: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the field take whatever width the send button leaves.
        OutlinedTextField(
            value = input,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            placeholder = { Text(placeholder) },
            shape = RoundedCornerShape(14.dp),
            colors = fieldColors(),
        )
        // Blank or whitespace-only input stays disabled, matching the trim check in send.
        IconButton(onClick = onSend, enabled = !busy && input.isNotBlank()) {
            // Tests find the send button by this glyph.
            Text("➤", fontSize = 18.sp)
        }
    }
}

/**
 * The caller's modifier goes after clip and background but before padding. A clickable passed in
 * therefore covers the whole rounded card, padding included, and its ripple stays inside the
 * rounded corners.
 */
@Composable
private fun ChatCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(AnamayaColors.white)
            .then(modifier)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = content,
    )
}

@Composable
fun TripSummaryCard(draft: TripDraft, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    ChatCard {
        Text("Trip summary", fontWeight = FontWeight.SemiBold)
        // Each summary row is destructured into a label and a value.
        draft.summaryRows().forEach { (label, value) -> RowItem(label, value) }
        PrimaryButton("Looks good — search", onClick = onConfirm)
        SecondaryButton("Change something", onClick = onDismiss)
    }
}

@Composable
fun FlightCards(flights: List<FlightOption>, onSelect: (FlightOption) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each option is its own card; clicking anywhere on it passes that flight to onSelect.
        flights.forEach { flight ->
            ChatCard(Modifier.clickable { onSelect(flight) }) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(flight.title, fontWeight = FontWeight.SemiBold)
                    // The badge appears only when the flight has one.
                    flight.badge?.let { StatusBadge(it) }
                }
                Text(flight.subtitle, color = AnamayaColors.muted, fontSize = 13.sp)
                Text(flight.why, color = AnamayaColors.inkSoft, fontSize = 13.sp)
                Text(flight.priceLabel, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
fun HotelCards(hotels: List<HotelOption>, onSelect: (HotelOption) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        hotels.forEach { hotel ->
            ChatCard(Modifier.clickable { onSelect(hotel) }) {
                // A colour strip running left to right from gradientStart to gradientEnd.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Brush.horizontalGradient(listOf(Color(hotel.gradientStart), Color(hotel.gradientEnd)))),
                )
                Text(hotel.name, fontWeight = FontWeight.SemiBold)
                Text("★ ${hotel.rating} · ${hotel.area}", color = AnamayaColors.muted, fontSize = 13.sp)
                // Amenities are joined with middle dots; an empty list leaves this line blank.
                Text(hotel.amenities.joinToString(" · "), color = AnamayaColors.inkSoft, fontSize = 13.sp)
                Text(hotel.priceLabel, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
fun ReviewCard(draft: TripDraft, flight: FlightOption?, hotel: HotelOption?, onConfirm: () -> Unit) {
    ChatCard {
        Text("Review", fontWeight = FontWeight.SemiBold)
        RowItem("Trip", "${draft.origin} → ${draft.destination}")
        RowItem("Dates", "${draft.departDate} → ${draft.returnDate}")
        // A missing flight or hotel shows a dash rather than hiding the row.
        RowItem("Flight", flight?.title ?: "—")
        // Parsed as: if needsHotel then (hotel?.name ?: dash) else "Flight only", so a trip
        // without a hotel never shows the dash.
        RowItem("Hotel", if (draft.needsHotel) hotel?.name ?: "—" else "Flight only")
        PrimaryButton("Request approval", onClick = onConfirm)
    }
}

@Composable
fun EticketCard(booking: BookingSummary, onDismiss: () -> Unit) {
    ChatCard {
        Text(booking.destination, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        StatusBadge(booking.status, BadgeTone.Success)
        // A booking without a code shows an empty line here.
        Text(booking.eticketCode.orEmpty(), fontWeight = FontWeight.SemiBold)
        // The button only calls onDismiss; what viewing the e-ticket does is left to the caller.
        SecondaryButton("View e-ticket", onClick = onDismiss)
    }
}
