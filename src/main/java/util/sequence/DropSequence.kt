/*
 * Lazily skips the first count items of a source sequence; drop merges counts, and
 * SequenceIterator discards skipped items on first access.
 */
package util.sequence

/** Sequence that skips the first [count] items of [source]. */
class DropSequence(val source: Sequence<Any?>, val count: Int) : Sequence<Any?>, DroppableSequence {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun drop(n: Int): Sequence<Any?> {
        val a = count + n
        // If count + n overflows to a negative value, this is wrapped instead of merged.
        return if (a < 0) DropSequence(this, n) else DropSequence(source, a)
    }

    override fun iterator(): Iterator<Any?> = SequenceIterator(this)
}
