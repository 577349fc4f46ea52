package util.sequence

/**
 * Sequence built from a seed and a function; [kind] selects the iterator:
 * 0 -> FilteringIterator(this); 1 -> FilteringIterator(this, 0); 2 -> TransformingIterator(this);
 * 3 -> GeneratorIterator(this), where [seed] gives the first value and [function] the next one.
 */
class FunctionSequence private constructor(val kind: Int, val seed: Any?, val function: (Any?) -> Any?) : Sequence<Any?> {
    constructor(sequence: FunctionSequence, predicate: ItemPredicate) : this(0, sequence, predicate)
    constructor(getInitialValue: () -> Any?, getNextValue: (Any?) -> Any?) : this(3, getInitialValue, getNextValue)
    /**
     * Here kind should be 0, 1 or 2; any other value selects GeneratorIterator, which expects a
     * Function0 seed.
     */
    constructor(sequence: Sequence<Any?>, function: (Any?) -> Any?, kind: Int) : this(kind, sequence, function)

    /**
     * Each call builds a fresh iterator, so repeated iteration restarts from the seed.
     */
    override fun iterator(): Iterator<Any?> {
        return when (kind) {
            0 -> FilteringIterator(this)
            1 -> FilteringIterator(this, 0)
            2 -> TransformingIterator(this)
            else -> GeneratorIterator(this)
        }
    }
}
