/*
 * One selectable answer to a notification, ordered by DispOrder.
 */
package jp.taltevia.peacelite.models

class NotifyAnswer {
    companion object {
        /**
         * Shared zero-length array, used as the default answer list.
         */
        val EmptyArray= Array(0,{NotifyAnswer()})
    }

    var ChoiceID: Short = 0
    var DispOrder : Int = 0
    var Title: String = ""
    var Description: String = ""
    var Message: String = ""
}
