/*
 * All fields are untyped; showConfirm fills them with strings and a ConfirmCallback.
 */
package app.dialog

/** Title, message and answer callback of a "ShowConfirm" sent through DialogRouter. */
class ResultTriple {
    var title: Any? = null
    var message: Any? = null
    var callback: Any? = null
}
