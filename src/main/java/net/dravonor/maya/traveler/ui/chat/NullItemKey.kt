package net.dravonor.maya.traveler.ui.chat

/**
 * Maps every item to null, whatever its value, so no item gets a key of its own.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
