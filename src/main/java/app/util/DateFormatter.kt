/*
 * Turns a date or time into display text. The pattern is read from resources through
 * MyApplication.appContext on every call, so MyApplication.onCreate must have run first.
 */
package app.util

import androidx.annotation.StringRes
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor
import jp.taltevia.peacelite.MyApplication

/**
 * Formats dates and times for display with a pattern kept in a string resource.
 */
object DateFormatter {
    /**
     * Formats value with the DateTimeFormatter pattern of string pattern, e.g. 09:05 with "HH:mm"
     * gives "09:05". A null value gives null.
     */
    @JvmStatic
    fun format(value: TemporalAccessor?, @StringRes pattern: Int): String? {
        if (value == null) return null
        // A new formatter is built on each call. If the pattern uses a field the value lacks,
        // format throws.
        return DateTimeFormatter.ofPattern(MyApplication.appContext().getString(pattern)).format(value)
    }
}
