package app.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * The app's JSON: Gson with the server's field names (the model property names as declared) and
 * java.time values as ISO-8601 strings.
 */
object JsonFactory {

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(LocalTime::class.java, IsoAdapter(LocalTime::parse).nullSafe())
        .registerTypeAdapter(LocalDate::class.java, IsoAdapter(LocalDate::parse).nullSafe())
        .registerTypeAdapter(LocalDateTime::class.java, IsoAdapter(LocalDateTime::parse).nullSafe())
        .create()

    fun gson(): Gson = gson

    /** Parses [json] into [type]; null or empty text gives null. */
    fun <T> fromJson(type: Class<T>, json: String?): T? =
        if (json.isNullOrEmpty()) null else gson.fromJson(json, type)

    fun toJson(model: Any?): String = gson.toJson(model)

    /** Rejects a header name that OkHttp would refuse: empty, or with characters outside 0x21..0x7e. */
    fun checkHeaderName(name: String) {
        require(name.isNotEmpty()) { "name is empty" }
        for (c in name) require(c in '\u0021'..'\u007e') { "Unexpected char ${c.code} in header name: $name" }
    }

    /** Rejects a header value with control characters other than tab. */
    fun checkHeaderValue(value: String, name: String) {
        for (c in value) require(c == '\t' || c in '\u0020'..'\u007e') { "Unexpected char ${c.code} in $name value" }
    }

    /** Writes a java.time value as its ISO-8601 text and reads it back with [parse]. */
    private class IsoAdapter<T : Any>(val parse: (CharSequence) -> T) : TypeAdapter<T>() {
        override fun write(out: JsonWriter, value: T) {
            out.value(value.toString())
        }

        override fun read(reader: JsonReader): T = parse(reader.nextString())
    }
}
