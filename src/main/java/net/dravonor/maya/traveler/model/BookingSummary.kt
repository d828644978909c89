/*
 * Describes one booking waiting for a decision. Status is its only mutable field and starts as
 * NEED_APPROVAL.
 */
package net.dravonor.maya.traveler.model

data class BookingSummary(
    val id: String,
    val travelerName: String,
    val destination: String,
    val total: Double,
    val currency: String = "USD",
    val policyNote: String? = null,
    var status: String = "NEED_APPROVAL",
    val flightLabel: String,
    val hotelLabel: String,
    val eticketCode: String? = null,
) {
    /**
     * toInt drops the fraction, so a total of 742.9 shows as "USD 742".
     */
    val totalLabel: String
        get() = "$currency ${total.toInt()}"
}
