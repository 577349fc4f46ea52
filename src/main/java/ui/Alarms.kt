package ui

import app.startup.StartupTasks
import jp.taltevia.peacelite.MyApplication

/**
 * What the ringtone list request carries besides the ringtones: its sender and the rows listed
 * above them.
 */
object Alarms {

    /** The sender of the request: the application's start-up tasks. */
    val startupTasks: StartupTasks
        get() = MyApplication.instance.startupTasks

    /** Row 0, no ringtone (silent). */
    val defaultItems = arrayOf("消音")
}
