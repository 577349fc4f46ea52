/*
 * Holds setup values; CallTime stays LocalTime.MIN until assigned.
 */
package jp.taltevia.peacelite.models

import java.time.LocalTime

class SetupModel {
    var NickName = ""
    var CallTime: LocalTime = LocalTime.MIN
    var ContractID = 0
    var SmsPhone = ""
}
