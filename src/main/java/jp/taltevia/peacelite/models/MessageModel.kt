/*
 * A message with its creation time; ReceiveTime and ConfirmTime stay null until set, and Created
 * defaults to LocalDateTime.MIN.
 */
package jp.taltevia.peacelite.models

import java.time.LocalDateTime

class MessageModel {
    var MessageID : Long = 0
    var Created   : LocalDateTime = LocalDateTime.MIN
    var Title     : String = ""
    var Message   : String = ""
    var ReceiveTime : LocalDateTime? = null
    var ConfirmTime : LocalDateTime? = null
}
