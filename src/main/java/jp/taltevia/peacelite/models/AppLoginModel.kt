/*
 * Login data: the device fields from AppDeviceModel plus two source flags and a serial key.
 */
package jp.taltevia.peacelite.models

class AppLoginModel : AppDeviceModel() {
    // QRコードから取得
    var FromQR : Boolean = false
    // ストアアプリから取得
    var FromStore : Boolean =false
    // 契約登録キー
    var AppSerialKey : String = ""
}
