/*
 * Holds the app's navigation route strings: fixed destination names, three patterns with an {id}
 * placeholder, and builder functions that fill that placeholder in.
 */
package net.dravonor.maya.traveler.navigation

object Routes {
    const val HOME = "home"
    const val CONFIRMED = "confirmed"
    const val MAIN = "main"
    const val PROFILE = "profile"
    const val TRIPS = "trips"
    const val TRIP_DETAILS = "trip_details"
    const val BOOK = "book"
    const val FLIGHTS = "flights"
    const val HOTELS = "hotels"
    const val REVIEW = "review"
    const val APPROVE = "approve"
    const val DESCRIBE = "describe"
    const val WORK_EMAIL = "work_email"
    const val NEW_WORKSPACE = "new_workspace"
    /**
     * Patterns with {id} are for registering destinations; navigation calls should use the
     * matching builder below, whose prefix must stay identical.
     */
    const val FLIGHT_SELECTED = "flight_selected/{id}"
    const val HOTEL_DETAIL = "hotel_detail/{id}"
    const val APPROVAL_DETAIL = "approval_detail/{id}"

    /**
     * For example, flightSelected("42") gives "flight_selected/42", which matches FLIGHT_SELECTED;
     * the id is inserted unchanged.
     */
    fun flightSelected(id: String) = "flight_selected/$id"
    fun hotelDetail(id: String) = "hotel_detail/$id"
    fun approvalDetail(id: String) = "approval_detail/$id"
}
