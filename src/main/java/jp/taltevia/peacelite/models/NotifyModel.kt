/*
 * State of one notification check: the chosen answer, an optional position, a retry count and its
 * timestamps, with two derived properties that read them.
 */
package jp.taltevia.peacelite.models

import java.time.LocalDateTime

class NotifyModel {
    var ContractID: Int = 0
    var NotifyID :Long = 0
    var ChoiceID :Short? = null
    var Longitude : Double? = null
    var Latitude : Double? = null
    var Altitude : Double? = null
    var TryCount : Short = 0
    var CheckDate: LocalDateTime = LocalDateTime.MIN
    var ApplyTime: LocalDateTime? = null
    var ReceiveTime: LocalDateTime? = null
    var ConfirmTime: LocalDateTime? = null
    var ResponseTime: LocalDateTime? = null
    var NextAlarmTime: LocalDateTime? = null
    var EstimateTime : LocalDateTime = LocalDateTime.MIN

    /**
     * Altitude is not checked; a location counts when both latitude and longitude are non-null.
     */
    val hasLocation : Boolean get() {
        return Latitude != null && Longitude != null
    }

    /**
     * Falls back in order through ResponseTime, ApplyTime and EstimateTime; with ResponseTime null
     * and ApplyTime set, ApplyTime is returned.
     */
    val lastTime : LocalDateTime get() {
        return ResponseTime ?: ApplyTime ?: EstimateTime
    }
}
