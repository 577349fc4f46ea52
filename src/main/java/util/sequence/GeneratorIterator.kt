package util.sequence

import java.util.NoSuchElementException

/** Iterator that starts with the seed function of [generator] and applies its function to each value until it returns null. */
class GeneratorIterator(val generator: FunctionSequence) : Iterator<Any?> {

    var nextItem: Any? = null
    var state = -2 // -2 before the first value, -1 when the next value is pending, 0 when done, 1 when a value is ready

    override fun hasNext(): Boolean {
        if (state < 0) {
            computeNext()
        }
        return state == 1
    }

    override fun next(): Any? {
        if (state < 0) {
            computeNext()
        }

        if (state == 0)
            throw NoSuchElementException()
        val result = nextItem
        // The following value is computed only when asked for, so function runs lazily.
        state = -1 // mark as "-1" to indicate "needs to be computed"
        return result as Any
    }

    /**
     * The seed function supplies the first value and function each later one; seed 1 with x -> if
     * (x < 3) x + 1 else null yields 1, 2, 3. A null ends it for good, since state 0 is never
     * recomputed.
     */
    fun computeNext() {
        nextItem = if (state == -2)
            (generator.seed as kotlin.Function0<Any?>).invoke()
        else
            generator.function(nextItem as Any)
        state = if (nextItem == null) 0 else 1
    }
}
