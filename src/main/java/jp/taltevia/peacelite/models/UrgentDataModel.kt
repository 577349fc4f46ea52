/*
 * Holds whether an urgent message can be sent and the choices offered, each with display order.
 */
package jp.taltevia.peacelite.models

class UrgentDataModel {
    var CanSend = false
    var Messages = arrayOf<MessageModel>()

    class MessageModel {
        var ChoiceID: Short = 0
        var Title = ""
        var Description = ""
        var Caption = ""
        var DispOrder = 0
    }
}
