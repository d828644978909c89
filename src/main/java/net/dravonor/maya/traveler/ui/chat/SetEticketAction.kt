/*
 * Publishes the captured booking into the shared e-ticket state, replacing any booking held there
 * before.
 */
package net.dravonor.maya.traveler.ui.chat

import androidx.compose.runtime.MutableState
import net.dravonor.maya.traveler.model.BookingSummary

internal class SetEticketAction(
    private val booking: BookingSummary,
    private val eticket: MutableState<BookingSummary?>
) : Function0<Unit> {
    override fun invoke() {
        eticket.value = booking
    }
}
