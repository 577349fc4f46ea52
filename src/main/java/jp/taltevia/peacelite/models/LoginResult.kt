/*
 * Result of a login attempt: validity, sign-in and first-use flags, a status code, an API token
 * and the user's ID and name.
 */
package jp.taltevia.peacelite.models

class LoginResult {
    companion object {
        /**
         * One shared instance whose fields are mutable, so a change to it is seen by every reader.
         */
        val InvalidLoginResult : LoginResult = LoginResult().also {
            it.IsValid = false
        }
    }

    // 基礎情報の有効性
    var IsValid : Boolean = false
    // SignIn 状態
    var IsLogined : Boolean = false
    // 新インストール
    var IsFirstLogin : Boolean = false
    // 新機器か
    var IsNewDevice : Boolean = false
    // リザルトステータス
    var Status : Int = 0
    // APIセキュリティトークン
    var SecurityToken : String = ""
    var UserID       : Int  = 0
    var UserName      : String = ""
}
