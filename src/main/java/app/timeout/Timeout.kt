package app.timeout

import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

/**
 * A policy on how much time a potentially-blocking operation should take: an optional deadline
 * and a timeout.
 */
open class Timeout {

    /**
     * Only this flag decides whether deadlineNanos is read; clearing the deadline leaves the old
     * value in deadlineNanos.
     */
    var hasDeadline: Boolean = false
    var deadlineNanos: Long = 0
    var timeoutNanos: Long = 0

    open fun hasDeadline(): Boolean {
        return hasDeadline
    }

    /**
     * Returns the [nano time][System.nanoTime] when the deadline will be reached.
     *
     * @throws IllegalStateException if no deadline is set.
     */
    open fun deadlineNanoTime(): Long {
        if (!hasDeadline) throw IllegalStateException("No deadline")
        return deadlineNanos
    }

    /** Sets the [nano time][System.nanoTime] when the deadline will be reached.  */
    open fun deadlineNanoTime(deadlineNanoTime: Long): Timeout {
        this.hasDeadline = true
        this.deadlineNanos = deadlineNanoTime
        return this
    }

    /** Clears the deadline.  */
    open fun clearDeadline(): Timeout {
        this.hasDeadline = false
        return this
    }

    /**
     * Sets the maximum time to wait, stored in nanoseconds.
     *
     * @throws IllegalArgumentException if [timeout] is negative.
     */
    open fun timeout(timeout: Long, unit: TimeUnit): Timeout {
        require(timeout >= 0) { "timeout < 0: $timeout" }
        // TimeUnit.toNanos saturates at Long.MAX_VALUE instead of wrapping, so huge timeouts stay
        // positive. Zero is also what clearTimeout stores.
        this.timeoutNanos = unit.toNanos(timeout)
        return this
    }

    /** Clears the timeout.  */
    open fun clearTimeout(): Timeout {
        this.timeoutNanos = 0
        return this
    }

    /**
     * Throws an [InterruptedIOException] if the deadline has been reached or if the current
     * thread has been interrupted. This method doesn't detect timeouts.
     */
    @Throws(InterruptedIOException::class)
    open fun throwIfReached() {
        // Interruption is checked first, so an interrupted thread reports "interrupted" even when
        // the deadline has also passed.
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedIOException("interrupted")
        }

        // Compares by subtraction because System.nanoTime values may wrap around, and the
        // difference stays correct across the wrap.
        if (hasDeadline && deadlineNanos - System.nanoTime() <= 0) {
            throw InterruptedIOException("deadline reached")
        }
    }

    companion object
}
