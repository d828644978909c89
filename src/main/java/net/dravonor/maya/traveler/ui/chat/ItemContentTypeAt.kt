/*
 * Turns a per-item content-type function into a lookup by index; out-of-range indexes throw.
 */
package net.dravonor.maya.traveler.ui.chat

class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<ChatBubble>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
