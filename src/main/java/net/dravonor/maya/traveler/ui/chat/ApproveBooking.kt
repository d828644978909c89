package net.dravonor.maya.traveler.ui.chat

import androidx.compose.runtime.MutableState
import net.dravonor.maya.traveler.data.SessionStore
import net.dravonor.maya.traveler.model.BookingSummary

// Approves the booking, then clears the pending approval.
suspend fun approveBooking(store: SessionStore, summary: BookingSummary, approval: MutableState<BookingSummary?>) {
    // If approve throws, the next line never runs, so the pending approval stays set and can be
    // retried.
    store.approve(summary)
    approval.value = null
}
