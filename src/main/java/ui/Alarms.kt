package ui

import jp.taltevia.peacelite.MyApplication

/**
 * What the ringtone list request carries besides the ringtones: its sender and the rows listed
 * above them.
 */
object Alarms {

    /** The sender of the request: the application. */
    val startupTasks: Any
        get() = MyApplication.instance

    /** Row 0, no ringtone (silent). */
    val defaultItems = arrayOf("消音")
}
