/*
 * Contract contact data: the three contact channels are nullable, so any of them may be absent,
 * while ID, nickname and serial key default to 0 or empty.
 */
package jp.taltevia.peacelite.models

class ContractModel {
    // 契約ID
    var ContractID: Int =0
    // 連絡用ニックネーム
    var NickName: String = ""
    // 通知先メール
    var MailAddress1: String? = null
    // セカンダリメール
    var MailAddress2: String? = null
    // SMS通知番号
    var SmsPhone: String? = null
    // 固有登録キー
    var AppSerialKey: String = ""
}
