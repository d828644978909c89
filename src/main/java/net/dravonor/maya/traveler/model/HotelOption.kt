/*
 * Holds one hotel offer, including its room, rate key, nightly price and display gradient colours,
 * and formats a short price label.
 */
package net.dravonor.maya.traveler.model

data class HotelOption(
    val id: String,
    val name: String,
    val rating: Double,
    val pricePerNight: Double,
    val currency: String = "USD",
    val area: String,
    val amenities: List<String>,
    val gradientStart: Long,
    val gradientEnd: Long,
    val photoUrl: String? = null,
    val rateKey: String,
    val roomId: String,
    val roomName: String
) {
    /**
     * Truncates toward zero, so 189.9 in USD shows as "USD 189/night".
     */
    val priceLabel: String
        get() = "$currency ${pricePerNight.toInt()}/night"
}
