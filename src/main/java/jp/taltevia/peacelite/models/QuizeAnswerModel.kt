/*
 * One quiz answer; every field but QuizeID is nullable, and EmptyArray gives a shared zero-length
 * default.
 */
package jp.taltevia.peacelite.models

class QuizeAnswerModel {
    companion object {
        val EmptyArray= Array(0,{QuizeAnswerModel()})
    }
    var QuizeID: Int = 0
    var AnswerID: Short? = null
    var ChoiceID: Short? = null
    var Answer: String? = null
}
