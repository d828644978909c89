/*
 * Holds a trip request whose every field has a default, and turns it into labelled rows for a
 * summary; hotel dates use yyyy-MM-dd, while depart and return dates are display strings.
 */
package net.dravonor.maya.traveler.model

data class TripDraft(
    val origin: String = "Jakarta",
    val destination: String = "Singapore",
    val originCode: String = "CGK",
    val destinationCode: String = "SIN",
    val departDate: String = "22 Sep 2026",
    val returnDate: String = "25 Sep 2026",
    /** Hotel check-in/out dates as yyyy-MM-dd. */
    val hotelCheckIn: String = "2026-09-22",
    val hotelCheckOut: String = "2026-09-25",
    val purpose: String = "Work trip",
    val flightPreference: String = "Morning",
    val flexibility: String = "Flexible",
    val needsHotel: Boolean = true,
    val nights: Int = 3,
    val notes: String = ""
) {
    /**
     * Builds five rows in a fixed order; when needsHotel is false, the Stay row ignores nights and
     * reads "Flight only".
     */
    fun summaryRows(): List<Pair<String, String>> {
        val rows = mutableListOf(
            "Where" to "$origin → $destination",
            "When" to "$departDate → $returnDate",
            "Purpose" to purpose,
            "Flight" to "$flightPreference · $flexibility",
            "Stay" to if (needsHotel) "$nights nights · hotel" else "Flight only"
        )
        // Appends a sixth Requests row only when notes contains non-whitespace text.
        if (notes.isNotBlank()) rows += "Requests" to notes
        return rows
    }
}
