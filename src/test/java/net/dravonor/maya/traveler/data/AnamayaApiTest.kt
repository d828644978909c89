/*
 * Tests AnamayaApi against a fake backend whose every reply is whatever `next` holds, so each step
 * sets `next` and then calls the API. It checks that login and approval payloads are read whether
 * wrapped in "data" or at the root, that missing fields get defaults, and that empty or failed
 * results return the very same DemoFixtures lists. Recorded requests confirm bodies, query strings
 * and bearer tokens. A helper feeds event streams to streamChat and collects the meta and text
 * callbacks.
 */
package net.dravonor.maya.traveler.data

import net.dravonor.maya.traveler.FakeBackend
import net.dravonor.maya.traveler.model.DemoFixtures
import net.dravonor.maya.traveler.model.TripDraft
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnamayaApiTest {
    /** What the backend answers next, whatever the path. */
    private var next = 200 to "{}"
    /**
     * The lambda reads `next` on each request, so reassigning it changes every later reply,
     * whatever the path.
     */
    private val backend = FakeBackend { next }

    @After
    fun stop() = backend.close()

    @Test
    fun loginReadsWrappedOrRootPayloadsAndEitherTokenName() {
        next = 200 to """{"data":{"id":"u-1","email":"sam@acme.example","firstName":"Sam","lastName":"Ortiz","token":"t1"}}"""
        val wrapped = AnamayaApi.login("sam@acme.example", "pw")
        assertEquals(listOf("u-1", "Sam", "Ortiz", "t1"), listOf(wrapped.id, wrapped.firstName, wrapped.lastName, wrapped.token))

        // A root payload with a numeric id, "accessToken" instead of "token", and no names: the id
        // reads as "7", and the first name is the email's local part capitalized, so "ana.lee"
        // becomes "Ana.lee".
        next = 200 to """{"id":7,"email":"ana.lee@x.example","accessToken":"a2"}"""
        val root = AnamayaApi.login("typed@x.example", "pw")
        assertEquals(listOf("7", "ana.lee@x.example", "Ana.lee", "a2"), listOf(root.id, root.email, root.firstName, root.token))

        // An empty "data" falls back to the typed email for the id, "Lee" for the name and
        // "demo-token" for the token.
        next = 200 to """{"data":{}}"""
        val bare = AnamayaApi.login("lee@x.example", "pw")
        assertEquals(listOf("lee@x.example", "Lee", "demo-token"), listOf(bare.id, bare.firstName, bare.token))
        assertTrue(backend.requests.last().contains(""""email":"lee@x.example","password":"pw""""))

        // A non-2xx status throws IllegalStateException whose message starts with "API" and the
        // code.
        next = 401 to """{"message":"no"}"""
        assertTrue(assertThrows(IllegalStateException::class.java) { AnamayaApi.login("a@b.c", "x") }.message!!.startsWith("API 401"))
    }

    @Test
    fun approvalsReadTheArrayOrThePageAndFallBackToTheDemo() {
        // Field aliases: employeeName fills travelerName and arrivalCity the destination. The
        // fraction is dropped, so 12.5 shows as "USD 12", and no flight data gives "Flight
        // pending".
        next = 200 to """{"data":[{"id":"a","employeeName":"Eve","arrivalCity":"Oslo","total":12.5}]}"""
        val fromArray = AnamayaApi.needApproval("t").single()
        assertEquals(listOf("Eve", "Oslo", "USD 12", "Flight pending"),
            listOf(fromArray.travelerName, fromArray.destination, fromArray.totalLabel, fromArray.flightLabel))
        assertTrue(backend.requests.last().startsWith("GET /api/v1/bookings/need-approval?page=0&size=20 Bearer t"))

        // The same list also arrives inside a page's "content", with "travelerName" read directly.
        next = 200 to """{"data":{"content":[{"id":"b","travelerName":"Bo","totalAmount":30}]}}"""
        assertEquals("Bo", AnamayaApi.needApproval("t").single().travelerName)

        // assertSame: both an empty page and a 500 return the demo list object itself, not a copy.
        next = 200 to """{"data":{"content":[]}}"""
        assertSame(DemoFixtures.pendingApprovals, AnamayaApi.needApproval("t"))
        next = 500 to "oops"
        assertSame(DemoFixtures.pendingApprovals, AnamayaApi.needApproval("t"))
    }

    @Test
    fun searchesReadLiveResultsAndFallBackToTheDemoWhenEmpty() {
        val draft = TripDraft(destination = "Zurich", destinationCode = "ZRH")
        // Title joins airline and flight number, 500 becomes "USD 500", and this lone result is
        // badged "Recommended".
        next = 200 to """{"data":{"oneWayFlightSearchResults":[{"flightId":"f","airlineName":"Swiss","flightNumber":"LX 1","totalFare":500}]}}"""
        val flight = AnamayaApi.searchFlights(draft, "t").single()
        assertEquals(listOf("Swiss LX 1", "USD 500", "Recommended"), listOf(flight.title, flight.priceLabel, flight.badge))
        // The draft's destination code goes out as the search body's arrival code.
        assertTrue(backend.requests.last().contains(""""arrAirportOrAreaCode":"ZRH""""))
        next = 200 to """{"data":{"oneWayFlightSearchResults":[]}}"""
        assertSame(DemoFixtures.flights, AnamayaApi.searchFlights(draft, "t"))

        // The geo lookup finds nothing, so discovery gets the default geoId; properties sit at the root.
        next = 200 to """{"properties":[{"propertyId":"h","name":"Lakeside","priceFrom":265}]}"""
        // This single reply also serves the geo lookup, so the property list below is read from
        // the discovery call.
        val hotel = AnamayaApi.searchHotels(draft, "t").single()
        // priceFrom 265 becomes a nightly label, "USD 265/night".
        assertEquals(listOf("Lakeside", "USD 265/night"), listOf(hotel.name, hotel.priceLabel))
        assertTrue(backend.requests.last().contains(""""geoId":"300000001""""))
        next = 200 to """{"data":{"properties":[]}}"""
        assertSame(DemoFixtures.hotels, AnamayaApi.searchHotels(draft, "t"))
    }

    /**
     * Replies with an event stream built from the given payloads and returns the meta callbacks in
     * order plus all text callbacks joined.
     */
    private fun stream(vararg events: String): Pair<List<String?>, String> {
        next = 200 to FakeBackend.events(*events)
        val metas = mutableListOf<String?>()
        var text = ""
        AnamayaApi.streamChat("hi", "s-1", "t", { metas += it }, { text += it })
        return metas to text
    }

    @Test
    fun chatStreamReadsEventsUntilDoneAndStopsOnAnError() {
        // An empty session_id is reported as null and the non-JSON line is skipped. Reading stops
        // at "[DONE]", so only "Hel" + "lo" are joined.
        val (metas, text) = stream(
            """{"type":"meta","session_id":""}""",
            """{"type":"delta","text":"Hel"}""",
            "not json",
            """{"type":"delta","text":"lo"}""",
            "[DONE]",
            """{"type":"delta","text":" never read"}""",
        )
        assertEquals(listOf<String?>(null), metas)
        assertEquals("Hello", text)
        // The caller's session id goes out in the request body as "session_id".
        assertTrue(backend.requests.last().contains(""""session_id":"s-1""""))

        // When no delta arrives before "[DONE]", the text callback gets a fixed canned reply
        // instead of nothing.
        assertEquals("I can help plan Jakarta to Singapore. Prefer morning flights and a flexible fare?",
            stream("""{"type":"meta","session_id":"s-2"}""", "[DONE]").second)

        // An error event throws its own message even after text has streamed.
        val error = assertThrows(IllegalStateException::class.java) {
            stream("""{"type":"delta","text":"Hi"}""", """{"type":"error","message":"model busy"}""")
        }
        assertEquals("model busy", error.message)
        // A non-2xx status throws "chat" plus the code before any event is read, even with an
        // empty token.
        next = 503 to "{}"
        assertEquals("chat 503", assertThrows(IllegalStateException::class.java) { AnamayaApi.streamChat("hi", "s", "", {}, {}) }.message)
    }
}
