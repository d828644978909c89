/*
 * Holds a signed-in user's identity and token, and derives display names that fall back when name
 * fields are blank.
 */
package net.dravonor.maya.traveler.model

data class AnamayaUser(
    val id: String,
    val email: String,
    val firstName: String,
    val lastName: String,
    val token: String,
) {
    /**
     * If both names are empty, the trimmed string is empty, so the email is shown instead.
     */
    val displayName: String
        get() = "$firstName $lastName".trim().ifEmpty { email }

    val firstNameOrTraveler: String
        get() = if (firstName.isEmpty()) "traveler" else firstName
}
