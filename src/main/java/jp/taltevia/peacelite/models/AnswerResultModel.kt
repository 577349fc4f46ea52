/*
 * Adds a Greet text to the NextTime timestamp inherited from NextTimeModel.
 */
package jp.taltevia.peacelite.models

class AnswerResultModel : NextTimeModel() {
    var Greet: String = ""
}
