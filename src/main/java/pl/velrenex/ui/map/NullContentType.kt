/*
 * Content-type function that returns null for every item it is given.
 */
package pl.velrenex.ui.map

object NullContentType : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
