package util.sequence

import java.util.NoSuchElementException

/**
 * Iterator over the seed sequence of a [FunctionSequence], selected by [kind]:
 *  - kind == 0 -> yields the items for which the predicate is false
 *  - kind == 1 -> yields items while the predicate is true and ends at the first other one
 */
class FilteringIterator private constructor(val kind: Int, source: FunctionSequence) : Iterator<Any?> {

    var nextItem: Any? = null
    val source: Sequence<Any?> = source
    val iterator: Iterator<Any?> = (source.seed as Sequence<Any?>).iterator()
    var state = -1 // -1 for unknown, 1 for next is available, 0 for done

    constructor(source: FunctionSequence) : this(0, source)
    /**
     * The sentinel byte only selects kind 1.
     */
    constructor(source: FunctionSequence, sentinel: Byte) : this(1, source)

    override fun hasNext(): Boolean = when (kind) {
        0 -> {
            if (state == -1) advance()
            state == 1
        }
        else -> {
            if (state == -1) advanceSingle()
            state == 1
        }
    }

    override fun next(): Any? = when (kind) {
        0 -> {
            if (state == -1) advance()
            if (state == 0) throw NoSuchElementException()
            val n = nextItem
            nextItem = null
            // Resetting to -1 makes the next call evaluate the predicate on the following item.
            state = -1
            n
        }
        else -> {
            if (state == -1) advanceSingle()
            if (state == 0) throw NoSuchElementException()
            val n = nextItem
            nextItem = null
            state = -1
            n
        }
    }

    // kind==0: skip items while predicate is true
    fun advance() {
        // For kind 0 with x < 3 over 1, 4, 2, 5 this yields 4 and 5.
        while (iterator.hasNext()) {
            val item = iterator.next()
            // The function must return a Boolean; any other result fails the cast.
            val matches = (source as FunctionSequence).function(item) as Boolean
            if (!matches) {
                nextItem = item
                state = 1
                return
            }
        }
        // Done is final: next throws before resetting state, so later calls never resume the
        // source.
        state = 0
    }

    // kind==1: take the next item only while the predicate is true
    fun advanceSingle() {
        // The first failing item is consumed and dropped, and later matches are never reached: x <
        // 4 over 1, 2, 5, 3 yields 1 and 2.
        if (iterator.hasNext()) {
            val item = iterator.next()
            if ((source as FunctionSequence).function(item) as Boolean) {
                state = 1
                nextItem = item
                return
            }
        }
        state = 0
    }
}
