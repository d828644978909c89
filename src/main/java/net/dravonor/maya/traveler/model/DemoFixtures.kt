/*
 * Supplies fixed, in-memory sample flight results, hotel results and pending approvals, built once
 * when the object is first accessed and then shared by every reader. The lists themselves are
 * read-only. Each BookingSummary, however, keeps a mutable status, so changing an approval's
 * status here changes what every later reader of pendingApprovals sees. Flight and approval
 * entries rely on their classes' defaults for currency, baggage, fare class and status.
 */
package net.dravonor.maya.traveler.model

/** Offline demo results & approvals. */
object DemoFixtures {

    /**
     * Each of the three flights has a different badge, and only the second sets baggage, so the
     * other two show the 20 kg default. All three leave stops at 0, currency at USD and fareClass
     * at Economy Flexible. The first flight's subtitle therefore reads "07:40–10:25 · 1h 45m ·
     * Nonstop" and its price label reads "USD 248".
     */
    val flights: List<FlightOption> = listOf(
        FlightOption(
            id = "ga-972",
            airline = "Garuda Indonesia",
            flightNumber = "GA 972",
            departTime = "07:40",
            arriveTime = "10:25",
            duration = "1h 45m",
            price = 248.0,
            badge = "Recommended",
            why = "Morning departure, within policy, flexible changes.",
        ),
        FlightOption(
            id = "sq-965",
            airline = "Singapore Airlines",
            flightNumber = "SQ 965",
            departTime = "09:15",
            arriveTime = "12:00",
            duration = "1h 45m",
            price = 265.0,
            badge = "Approved",
            baggage = "25 kg included",
            why = "On-policy carrier, strong on-time record.",
        ),
        FlightOption(
            id = "jt-150",
            airline = "Lion Air",
            flightNumber = "JT 150",
            departTime = "14:20",
            arriveTime = "17:10",
            duration = "1h 50m",
            price = 189.0,
            badge = "Value",
            why = "Lowest fare that still clears policy.",
        ),
    )

    /**
     * A colour literal such as 0xFF0B4F4A is above Int.MAX_VALUE, so Kotlin types it as Long.
     */
    val hotels: List<HotelOption> = listOf(
        HotelOption(
            id = "park-view",
            name = "Park View Singapore",
            rating = 4.6,
            pricePerNight = 168.0,
            area = "Orchard",
            amenities = listOf("Free cancel", "Workspace", "Breakfast"),
            gradientStart = 0xFF0B4F4A,
            gradientEnd = 0xFF1A7A72,
            rateKey = "demo-rate-park",
            roomId = "deluxe",
            roomName = "Deluxe King",
            photoUrl = "https://images.unsplash.com/photo-1566073771259-6a8506099945?w=800&q=80",
        ),
        HotelOption(
            id = "marina-light",
            name = "Marina Light Hotel",
            rating = 4.4,
            pricePerNight = 142.0,
            area = "Marina Bay",
            amenities = listOf("Free cancel", "Gym", "Wi‑Fi"),
            gradientStart = 0xFF1C3A4A,
            gradientEnd = 0xFF3A6A7A,
            rateKey = "demo-rate-marina",
            roomId = "superior",
            roomName = "Superior Twin",
            photoUrl = "https://images.unsplash.com/photo-1582719478250-c89cae4dc85b?w=800&q=80",
        ),
        HotelOption(
            id = "civic-house",
            name = "Civic House",
            rating = 4.2,
            pricePerNight = 118.0,
            area = "City Hall",
            amenities = listOf("Wi‑Fi", "Near MRT"),
            gradientStart = 0xFF4A3A2A,
            gradientEnd = 0xFF7A5A3A,
            rateKey = "demo-rate-civic",
            roomId = "standard",
            roomName = "Standard Queen",
            photoUrl = "https://images.unsplash.com/photo-1618773928121-c32242e63f39?w=800&q=80",
        ),
    )

    /**
     * Both bookings omit status and eticketCode, so each starts as NEED_APPROVAL with no e-ticket.
     * Currency defaults to USD, so the first totalLabel reads "USD 742". These objects live in a
     * singleton and status is a var, so any status update changes shared fixture data rather than
     * a copy.
     */
    val pendingApprovals: List<BookingSummary> = listOf(
        BookingSummary(
            id = "bk-need-1",
            travelerName = "Alex Chen",
            destination = "Singapore",
            total = 742.0,
            policyNote = "Within policy",
            flightLabel = "GA 972 · 22 Sep",
            hotelLabel = "Park View · 3 nights",
        ),
        BookingSummary(
            id = "bk-need-2",
            travelerName = "Sam Rivera",
            destination = "Bali",
            total = 510.0,
            policyNote = "Soft warning: hotel over soft cap",
            flightLabel = "QG 680 · 28 Sep",
            hotelLabel = "Seminyak Suites · 2 nights",
        ),
    )
}
