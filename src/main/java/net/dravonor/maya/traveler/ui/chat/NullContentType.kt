package net.dravonor.maya.traveler.ui.chat

/**
 * Maps every item to null, whatever its value, so all items share one content type.
 */
object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
