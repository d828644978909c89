/*
 * Tests SessionStore on the application context, with the Main dispatcher swapped for an
 * unconfined one so work the store starts on Main runs inline. The tests cover the demo-account
 * fallback when the backend is unreachable, pricing and policy notes on an approval request, and
 * approve calling the backend only after a real login.
 */
package net.dravonor.maya.traveler.data

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import net.dravonor.maya.traveler.FakeBackend
import net.dravonor.maya.traveler.model.DemoFixtures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    /**
     * A fresh store per test, since JUnit makes a new instance for each test method.
     */
    private val store = SessionStore(ApplicationProvider.getApplicationContext())

    @Before
    fun mainRunsInline() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun reset() {
        Dispatchers.resetMain()
        // Clears the "anamaya.api.base" system property so no base setting carries into the next
        // test.
        System.clearProperty("anamaya.api.base")
    }

    @Test
    fun unreachableBackendFallsBackToADemoAccountOnlyForPlausibleCredentials() {
        FakeBackend.down()
        // With the backend unreachable, a three-character password is refused with "Sign-in
        // failed" and no user is set.
        val failure = assertThrows(IllegalStateException::class.java) { runBlocking { store.login("ana@x.example", "abc") } }
        assertEquals("Sign-in failed", failure.message)
        assertEquals(null, store.user)

        // Surrounding spaces are trimmed, and a four-character password gets a demo user named
        // from the email, with the demo token and demo approvals.
        runBlocking { store.login(" ana@x.example ", "abcd") }
        assertEquals(listOf("Ana", "ana@x.example", "demo-token"), store.user!!.let { listOf(it.firstName, it.email, it.token) })
        assertEquals(DemoFixtures.pendingApprovals, store.approvals.toList())
    }

    @Test
    fun requestApprovalPricesTheStayAndFlagsThePolicy() {
        store.selectedFlight = DemoFixtures.flights[0]
        store.selectedHotel = DemoFixtures.hotels[0]
        // The result is recorded twice: as the confirmed booking and at the head of the approvals
        // list.
        val withHotel = store.requestApproval()
        // 248 for the flight and 3 nights at 168.
        assertEquals(752.0, withHotel.total, 0.0)
        // 752 draws the soft policy check, while the 248 flight-only total below is within policy,
        // so the limit lies between them.
        assertEquals("Soft check: review total vs policy", withHotel.policyNote)
        assertEquals(listOf("GA 972 · CGK–SIN", "Park View Singapore · 3 nights"), listOf(withHotel.flightLabel, withHotel.hotelLabel))
        assertEquals(withHotel, store.confirmedBooking)
        assertEquals(withHotel, store.approvals.first())

        // Without a hotel, only the flight fare counts and the hotel label reads "Flight only".
        store.tripDraft = store.tripDraft.copy(needsHotel = false)
        val flightOnly = store.requestApproval()
        assertEquals(listOf("248.0", "Within policy", "Flight only"), listOf("${flightOnly.total}", flightOnly.policyNote, flightOnly.hotelLabel))
    }

    @Test
    fun approveCallsTheBackendOnlyWithARealToken() {
        // Login returns token "t-9", and every other call gets an empty array.
        FakeBackend { request ->
            if (request.startsWith("POST /api/v1/auth/login")) 200 to """{"data":{"token":"t-9"}}""" else 200 to """{"data":[]}"""
        }.use { backend ->
            val booking = DemoFixtures.pendingApprovals[1]
            // A workspace user holds no real token, so approve changes local state only and sends
            // nothing.
            store.createWorkspaceAndContinue("ana@newco.example")
            runBlocking { store.approve(booking) }
            assertTrue(backend.requests.isEmpty())

            runBlocking { store.login("sam@acme.example", "pw") }
            runBlocking { store.approve(booking) }
            // With the real token, approve sends a PUT with the booking id in the path and the
            // bearer token, then marks it APPROVED and drops it from approvals.
            assertTrue(backend.requests.last().startsWith("PUT /api/v1/bookings/approve/bk-need-2 Bearer t-9"))
            assertEquals("APPROVED", store.confirmedBooking!!.status)
            assertTrue(store.approvals.none { it.id == booking.id })
        }
    }
}
