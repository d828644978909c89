/*
 * Lists the kinds of content a chat bubble can show, from text to e-ticket.
 */
package net.dravonor.maya.traveler.ui.chat

enum class BubbleKind { Text, TripSummary, Flights, Hotels, Review, Eticket }
