/*
 * Maps a list index to its item's key through the key function.
 */
package net.dravonor.maya.traveler.ui.chat

class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<ChatBubble>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
