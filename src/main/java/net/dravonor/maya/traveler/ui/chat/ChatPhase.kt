/*
 * Lists seven chat phases; ordinals follow declaration order, Idle to Done.
 */
package net.dravonor.maya.traveler.ui.chat

enum class ChatPhase { Idle, Collecting, Summary, Flights, Hotels, Review, Done }
