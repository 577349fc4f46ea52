/*
 * Describes an end-of-scroll signal as a flag number and the object it belongs to.
 */
package adapter

/**
 * What a scroll view tells when it is scrolled to its end: which flag (type) of which page
 * binding (target) to set.
 */
interface ScrollToLastListener {
    val type: Int
    val target: Any
}
