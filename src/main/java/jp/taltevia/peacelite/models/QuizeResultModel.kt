/*
 * Carries a quiz outcome: correctness, points and answers, starting non-null.
 */
package jp.taltevia.peacelite.models

/**　クイズの結果 */
class QuizeResultModel {
    /** true=正解、false=不正解 */
    var Result = false

    var Point = 0
    var Answers: Array<QuizeAnswerModel> = QuizeAnswerModel.EmptyArray
}
