package app.io

import java.io.InputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Text in and out of HTTP bodies, always UTF-8. */
object StreamUtils {

    /** The [json] text as a request body of [mediaType]. */
    fun createRequestBody(json: String, mediaType: MediaType?): RequestBody = json.toRequestBody(mediaType)

    /** The bytes as UTF-8 text; null gives null. */
    fun toUtf8String(bytes: ByteArray?): String? = bytes?.toString(Charsets.UTF_8)

    /** Reads the whole stream as UTF-8 text and closes it; null gives null. */
    fun readText(stream: InputStream?): String? = stream?.use { it.readBytes().toString(Charsets.UTF_8) }
}
