/*
 * Holds a single authentication code string, empty by default.
 */
package jp.taltevia.peacelite.models

class AuthenticCodeModel {
    // コード
    var AuthenticCode : String = ""
}
