/*
 * Device identity fields shared by login data; DeviceType defaults to 1.
 */
package jp.taltevia.peacelite.models

open class AppDeviceModel {
    // 識別コード
    var DeviceUniqueID : String = ""
    // 機器名
    var DeviceName : String = ""
    // デバイス種別
    var DeviceType : Short = 1
    // 通知トークン(notification)
    var AppMessageID : String = ""
}
