/*
 * Source wrapper that counts the bytes read from a delegate and checks them against a declared
 * length. When the body ends, by end of stream, reaching the length, close or an error, it reports
 * this once to exchange.bodyComplete.
 */
package net.jalvovia

import okhttp3.internal.connection.Exchange
import okio.Buffer
import okio.Source
import okio.Timeout
import java.io.IOException
import java.net.ProtocolException

class TrackedSource(
    val exchange: Exchange,

    /** The stream we delegate to. */
    val delegate: Source,

    contentLength: Long

) : Source {
    val contentLength: Long
    var totalBytesRead: Long = 0
    /**
     * Set until the first read or the first clean completion.
     */
    var pendingStart: Boolean = true


    var completed: Boolean = false
    var closed: Boolean = false

    init {
        this.contentLength = contentLength
        // An empty body is reported complete at once, without any read.
        if (contentLength == 0L) {
            complete(null)
        }
    }
    @Throws(IOException::class)
    fun closeDelegate() = delegate.close()

    /**
     * Marks the source as complete and reports it to the exchange. Only the first
     * call has an effect; later calls return [ioe] unchanged.
     */
    fun complete(ioe: IOException?): IOException? {
        // The completed flag keeps the exchange from being told twice.
        if (completed) return ioe
        completed = true

        if (ioe == null && pendingStart) {
            pendingStart = false
        }

        return exchange.bodyComplete(totalBytesRead, true, false, ioe)
    }

    override fun timeout(): Timeout = delegate.timeout()

    @Throws(IOException::class)
    override fun close() {
        // A second close returns without doing anything.
        if (closed) return
        closed = true
        try {
            closeDelegate()
            complete(null)
        } catch (ioe: IOException) {
            // A failure while closing passes through complete, which reports it and returns the
            // exception to throw.
            throw complete(ioe)!!
        }
    }

    override fun toString(): String {
        return TrackedSource::class.java.simpleName + "(" + delegate + ")"
    }

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        // Reading after close throws IllegalStateException.
        check(!closed) { "closed" }
        try {
            val bytesRead = delegate.read(sink, byteCount)
            if (pendingStart) {
                pendingStart = false
            }
            if (bytesRead == -1L) {
                complete(null)
                return -1L
            }
            val newTotalBytesRead = totalBytesRead + bytesRead
            try {
                // A length of -1 skips this check. For example, with 100 declared, reading 60 and
                // then 50 gives 110, which throws while totalBytesRead stays at 60.
                if (contentLength != -1L && newTotalBytesRead > contentLength) {
                    throw ProtocolException(
                        "expected " + contentLength
                                + " bytes but received " + newTotalBytesRead)
                }
                totalBytesRead = newTotalBytesRead
                if (newTotalBytesRead == contentLength) {
                    complete(null)
                }
                return bytesRead

            } catch (e: IOException) {
                throw complete(e)!!
            }

        } catch (e: IOException) {
            // This also catches the rethrow from the inner catch. The completed flag is already
            // set, so that call hands the exception back unchanged.
            throw complete(e)!!
        }
    }
}
