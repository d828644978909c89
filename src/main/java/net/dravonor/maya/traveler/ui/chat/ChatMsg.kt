/*
 * Holds one chat message; each gets a fresh random UUID id by default.
 */
package net.dravonor.maya.traveler.ui.chat

import java.util.UUID

data class ChatMsg(
    val id: String = UUID.randomUUID().toString(),
    val fromUser: Boolean,
    var text: String,
    var thinking: Boolean = false,
)
