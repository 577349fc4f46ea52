package app.settings

import android.content.Context

/**
 * How long the alarm rings, in minutes: the chosen "selected_alerm_time", or 0 (no ringing) when
 * none is stored.
 */
fun AlarmPreferences.getRingDuration(context: Context): Int = getSelectedAlarmTime(context) ?: 0
