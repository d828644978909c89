/*
 * Models one flight search result and formats its fields into the title, subtitle and price
 * labels.
 */
package net.dravonor.maya.traveler.model

data class FlightOption(
    val id: String,
    val airline: String,
    val flightNumber: String,
    val departTime: String,
    val arriveTime: String,
    val duration: String,
    val price: Double,
    val currency: String = "USD",
    val badge: String? = null,
    val stops: Int = 0,
    val baggage: String = "20 kg included",
    val fareClass: String = "Economy Flexible",
    val why: String = "Matches policy and preferences.",
) {
    val title: String get() = "$airline $flightNumber"
    /**
     * With stops = 0 the subtitle ends in "Nonstop"; with stops = 1 it ends in "1 stop".
     */
    val subtitle: String get() = "$departTime–$arriveTime · $duration · ${if (stops == 0) "Nonstop" else "${stops} stop"}"
    /**
     * toInt truncates, so a price of 248.99 shows as "USD 248".
     */
    val priceLabel: String get() = "$currency ${price.toInt()}"
}
