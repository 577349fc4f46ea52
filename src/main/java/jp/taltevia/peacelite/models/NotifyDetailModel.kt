/*
 * Details of one notification and its answers; ChoiceID and LastChoiceID are nullable, and Answers
 * starts as the shared empty NotifyAnswer array.
 */
package jp.taltevia.peacelite.models

import java.time.LocalDateTime

class NotifyDetailModel  {
    var ContractID: Int = 0
    var NotifyID :Long = 0
    var ChoiceID :Short? = null
    var LastChoiceID :Short? = null
    var CheckDate: LocalDateTime = LocalDateTime.MIN
    var EstimateTime : LocalDateTime = LocalDateTime.MIN
    var NickName: String = ""
    var Greet: String = ""
    var TryCount : Short = 0
    var Answers: Array<NotifyAnswer> = NotifyAnswer.EmptyArray
}
