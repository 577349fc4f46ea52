package jp.taltevia.peacelite.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives the alarm clock set by StartupTasks.scheduleAlarm. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}
