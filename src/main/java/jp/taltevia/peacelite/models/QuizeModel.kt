/*
 * Holds one quiz question with its genre, answer type and ordered answer choices.
 */
package jp.taltevia.peacelite.models

class QuizeModel {
    class AnswerModel {
        var DispOrder = 0
        var AnswerID: Short = 0
        var Answer = ""
    }

    var QuizeID = 0

    var AnswerType: Short = 0
    var Genre = ""
    var Question = ""
    var Answers: Array<AnswerModel>? = null
}
