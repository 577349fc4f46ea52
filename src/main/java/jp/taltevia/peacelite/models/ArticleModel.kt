/*
 * Holds two title and description pairs, numbered 0 and 1, each defaulting to empty.
 */
package jp.taltevia.peacelite.models

class ArticleModel {
    var Title0 : String = ""
    var Description0 : String = ""
    var Title1 : String = ""
    var Description1: String = ""
}
