/*
 * Holds the signed-in traveler, the trip being planned, and the flight, hotel and approval lists
 * as Compose state for the screens to observe. At construction the lists are seeded from
 * DemoFixtures and a saved user is restored from shared preferences. The suspend methods call
 * AnamayaApi on Dispatchers.IO and then switch to Dispatchers.Main to replace list contents and
 * counters. When the backend fails, sign-in falls back to a local demo account, and approval skips
 * the server for demo tokens.
 */
package net.dravonor.maya.traveler.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.dravonor.maya.traveler.model.AnamayaUser
import net.dravonor.maya.traveler.model.BookingSummary
import net.dravonor.maya.traveler.model.DemoFixtures
import net.dravonor.maya.traveler.model.FlightOption
import net.dravonor.maya.traveler.model.HotelOption
import net.dravonor.maya.traveler.model.TripDraft

class SessionStore(context: Context) {
    /**
     * Holds a single key, "user_json", which persist writes, init reads and logout removes.
     */
    private val prefs = context.getSharedPreferences("anamaya", Context.MODE_PRIVATE)

    /**
     * Outside the class it changes only through persist (sign-in or workspace creation) and
     * logout.
     */
    var user by mutableStateOf<AnamayaUser?>(null)
        private set
    var needsWorkspace by mutableStateOf(false)
    var tripDraft by mutableStateOf(TripDraft())
    var selectedFlight by mutableStateOf<FlightOption?>(null)
    var selectedHotel by mutableStateOf<HotelOption?>(null)
    var flights = mutableStateListOf<FlightOption>()
    var hotels = mutableStateListOf<HotelOption>()
    var approvals = mutableStateListOf<BookingSummary>()
    var confirmedBooking by mutableStateOf<BookingSummary?>(null)
    var chatSessionId by mutableStateOf("anamaya-mobile")
    /**
     * Reassigned to approvals.size whenever login's fallback, refreshApprovals, requestApproval or
     * approve changes the list.
     */
    var pendingApprovalCount by mutableIntStateOf(2)

    /**
     * The lists show fixture data before any network call. If the saved JSON is malformed or lacks
     * a key, runCatching leaves user null and nothing is restored.
     */
    init {
        flights.addAll(DemoFixtures.flights)
        hotels.addAll(DemoFixtures.hotels)
        approvals.addAll(DemoFixtures.pendingApprovals)
        prefs.getString("user_json", null)?.let { json ->
            runCatching {
                val o = org.json.JSONObject(json)
                user = AnamayaUser(
                    id = o.getString("id"),
                    email = o.getString("email"),
                    firstName = o.getString("firstName"),
                    lastName = o.getString("lastName"),
                    token = o.getString("token"),
                )
            }
        }
    }

    fun continueWithEmail(email: String) {
        val lower = email.trim().lowercase()
        needsWorkspace = lower.endsWith("@newco.example") || lower.endsWith("@register.me")
    }

    fun createWorkspaceAndContinue(email: String) {
        val first = email.substringBefore("@").ifEmpty { "Traveler" }
        persist(AnamayaUser("workspace-${System.currentTimeMillis()}", email, first.replaceFirstChar { it.uppercase() }, "", "demo-token"))
        needsWorkspace = false
    }

    /**
     * The server call runs on IO, and persist runs on Main because it writes Compose state. Any
     * exception from AnamayaApi.login leads to the catch block, so a failed call and a rejected
     * password are handled the same way.
     */
    suspend fun login(email: String, password: String) = withContext(Dispatchers.IO) {
        val trimmed = email.trim()
        try {
            val signed = AnamayaApi.login(trimmed, password)
            withContext(Dispatchers.Main) { persist(signed) }
            // A failed refresh keeps the signed-in user; the inbox refreshes again when it opens.
            runCatching { refreshApprovals() }
        } catch (e: Exception) {
            // Backend unavailable or rejected: fall back to a local demo account
            if (password.length >= 4 && trimmed.contains("@")) {
                withContext(Dispatchers.Main) {
                    val base = trimmed.substringBefore("@")
                    persist(
                        AnamayaUser(
                            "demo-$base",
                            trimmed,
                            base.replaceFirstChar { it.uppercase() },
                            "",
                            "demo-token",
                        ),
                    )
                    // Restores the fixture approvals so the demo inbox is not left with data from
                    // an earlier session.
                    approvals.clear()
                    approvals.addAll(DemoFixtures.pendingApprovals)
                    pendingApprovalCount = approvals.size
                }
            } else {
                // Only input with no "@" or a password under four characters reaches the caller as
                // a failure.
                throw IllegalStateException("Sign-in failed")
            }
        }
    }

    /**
     * The flight and hotel lists, approvals, needsWorkspace and chatSessionId are kept.
     */
    fun logout() {
        user = null
        prefs.edit().remove("user_json").apply()
        selectedFlight = null
        selectedHotel = null
        confirmedBooking = null
        tripDraft = TripDraft()
    }

    suspend fun refreshApprovals() = withContext(Dispatchers.IO) {
        // Returns without changes when signed out or when the token is null. Errors from
        // needApproval reach the caller.
        val u = user ?: return@withContext
        val token = u.token ?: return@withContext
        val list = AnamayaApi.needApproval(token)
        withContext(Dispatchers.Main) {
            approvals.clear()
            approvals.addAll(list)
            pendingApprovalCount = list.size
        }
    }

    suspend fun loadFlights() = withContext(Dispatchers.IO) {
        // Searching works when signed out by sending "demo-token". The results replace the whole
        // list.
        val token = user?.token ?: "demo-token"
        val results = AnamayaApi.searchFlights(tripDraft, token)
        withContext(Dispatchers.Main) {
            flights.clear()
            flights.addAll(results)
        }
    }

    suspend fun loadHotels() = withContext(Dispatchers.IO) {
        val token = user?.token ?: "demo-token"
        val results = AnamayaApi.searchHotels(tripDraft, token)
        withContext(Dispatchers.Main) {
            hotels.clear()
            hotels.addAll(results)
        }
    }

    fun requestApproval(): BookingSummary {
        // Worked example: a 400 flight plus a 120 hotel with needsHotel and nights of 0 (raised to
        // 1) gives 520, which is "Within policy". With 3 nights the total is 760, which is over
        // 700 and gets the soft check. The currency comes from the flight alone.
        val flight = selectedFlight ?: DemoFixtures.flights[0]
        val hotel = if (tripDraft.needsHotel) selectedHotel ?: DemoFixtures.hotels[0] else null
        val nights = if (tripDraft.needsHotel) tripDraft.nights.coerceAtLeast(1) else 0
        val total = flight.price + (hotel?.pricePerNight ?: 0.0) * nights
        val booking = BookingSummary(
            id = "bk-${System.currentTimeMillis()}",
            travelerName = user?.displayName ?: "Traveler",
            destination = tripDraft.destination,
            total = total,
            currency = flight.currency,
            policyNote = if (total > 700) "Soft check: review total vs policy" else "Within policy",
            status = "NEED_APPROVAL",
            flightLabel = "${flight.flightNumber} · ${tripDraft.originCode}–${tripDraft.destinationCode}",
            hotelLabel = hotel?.let { "${it.name} · ${nights} nights" } ?: "Flight only",
        )
        confirmedBooking = booking
        // The id depends on the current millisecond, so this check only matters for calls made
        // within the same millisecond. New bookings go to index 0, so the newest appears first.
        if (approvals.none { it.id == booking.id }) {
            approvals.add(0, booking)
            pendingApprovalCount = approvals.size
        }
        return booking
    }

    /**
     * Discards the returned booking; callers read it from confirmedBooking.
     */
    suspend fun confirmTrip() {
        requestApproval()
    }

    suspend fun searchFlights() = loadFlights()

    suspend fun searchHotels() = loadHotels()

    suspend fun approve(booking: BookingSummary) = withContext(Dispatchers.IO) {
        val token = user?.token
        // The server is called only with a real token. If approveBooking throws, the local state
        // below stays unchanged.
        if (!token.isNullOrBlank() && token != "demo-token") {
            AnamayaApi.approveBooking(booking.id, token)
        }
        withContext(Dispatchers.Main) {
            confirmedBooking = booking.copy(status = "APPROVED")
            approvals.removeAll { it.id == booking.id }
            pendingApprovalCount = approvals.size
        }
    }

    private fun persist(u: AnamayaUser) {
        user = u
        val json = org.json.JSONObject()
            .put("id", u.id)
            .put("email", u.email)
            .put("firstName", u.firstName)
            .put("lastName", u.lastName)
            .put("token", u.token)
            .toString()
        // apply writes in the background. The in-memory user is already set above, so the UI
        // updates before the disk write finishes.
        prefs.edit().putString("user_json", json).apply()
    }
}
