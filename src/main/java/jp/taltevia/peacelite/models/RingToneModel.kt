/*
 * Describes one device alarm tone; url is the key stored in preferences.
 */
package jp.taltevia.peacelite.models

import android.net.Uri

class RingToneModel {
    /** uriを文字列化したもの */
    var url = ""

    var id = ""

    /** ringtoneのタイトル */
    var title = ""

    var uri: Uri? = null
}
