/*
 * Shared Gson setup and header checks. One Gson instance, with its date and time adapters, serves
 * both fromJson and gson() callers, so each of them formats java.time values the same way.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor

/**
 * The app's JSON: Gson with the server's field names (the model property names as declared) and
 * java.time values as ISO-8601 strings.
 */
object JsonFactory {

    /**
     * nullSafe makes a JSON null read as null and a null value write as null, so the adapters
     * never see null.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(LocalTime::class.java, IsoAdapter(DateTimeFormatter.ISO_LOCAL_TIME, LocalTime::from).nullSafe())
        .registerTypeAdapter(LocalDate::class.java, IsoAdapter(DateTimeFormatter.ISO_LOCAL_DATE, LocalDate::from).nullSafe())
        .registerTypeAdapter(LocalDateTime::class.java, IsoAdapter(DateTimeFormatter.ISO_LOCAL_DATE_TIME, LocalDateTime::from).nullSafe())
        .create()

    fun gson(): Gson = gson

    /** Parses [json] into [type]; null or empty text gives null. */
    fun <T> fromJson(type: Class<T>, json: String?): T? =
        if (json.isNullOrEmpty()) null else gson.fromJson(json, type)

    /** Rejects a header name that OkHttp would refuse: empty, or with characters outside 0x21..0x7e. */
    fun checkHeaderName(name: String) {
        require(name.isNotEmpty()) { "name is empty" }
        // Example: "X-Id" passes, while "X Id" fails on the space, code 32.
        for (c in name) require(c in '\u0021'..'\u007e') { "Unexpected char ${c.code} in header name: $name" }
    }

    /** Rejects a header value with control characters other than tab. */
    fun checkHeaderValue(value: String, name: String) {
        // A space is allowed in values but not in names; "é" fails with code 233.
        for (c in value) require(c == '\t' || c in '\u0020'..'\u007e') { "Unexpected char ${c.code} in $name value" }
    }

    /** Writes a java.time value as ISO-8601 text with seconds ("08:00:00") and reads it back. */
    private class IsoAdapter<T : TemporalAccessor>(val format: DateTimeFormatter, val query: (TemporalAccessor) -> T) : TypeAdapter<T>() {
        override fun write(out: JsonWriter, value: T) {
            out.value(format.format(value))
        }

        /**
         * Text the formatter cannot read throws DateTimeParseException; for a time, "08:00"
         * without seconds is accepted too.
         */
        override fun read(reader: JsonReader): T = format.parse(reader.nextString()) { query(it) }
    }
}
