package util.sequence

/**
 * Iterator whose behavior is selected by [kind]:
 *  - kind == 0 -> skips the first `count` items of a [DropSequence]
 *  - kind == 1 -> wraps each item of [iterator] in an [IndexedValue]
 */
class SequenceIterator private constructor(val kind: Int, val iterator: Iterator<Any?>, var index: Int) : Iterator<Any?> {
    /**
     * For kind 0, index holds how many leading items are still to be skipped.
     */
    constructor(s: DropSequence) : this(0, s.source.iterator(), s.count)
    constructor(s: Iterator<Any?>) : this(1, s, 0)

    override fun hasNext(): Boolean = when (kind) {
        0 -> {
            // Skipping waits for the first hasNext or next call; once index is 0 later calls skip
            // nothing.
            while (index > 0 && iterator.hasNext()) {
                iterator.next()
                index -= 1
            }
            iterator.hasNext()
        }
        else -> iterator.hasNext()
    }

    override fun next(): Any? = when (kind) {
        0 -> {
            while (index > 0 && iterator.hasNext()) {
                iterator.next()
                index -= 1
            }
            iterator.next()
        }
        else -> { // 1: indexed values
            val position = index
            index += 1
            // A negative position arises only after the counter overflows, and it is rejected
            // before the item is taken.
            if (position < 0) {
                throw ArithmeticException("Index overflow has happened.")
            }
            val value = iterator.next()
            IndexedValue(position, value)
        }
    }
}
