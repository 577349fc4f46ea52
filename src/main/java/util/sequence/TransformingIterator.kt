/*
 * Maps lazily: each next pulls one item from the seed's iterator and applies the function, so the
 * seed is read only as far as items are taken.
 */
package util.sequence

/** Iterator over the seed sequence of a [FunctionSequence] that yields its function applied to each item. */
class TransformingIterator(val source: FunctionSequence) : Iterator<Any?> {
    val iterator: Iterator<Any?> = (source.seed as Sequence<Any?>).iterator()

    override fun hasNext(): Boolean = iterator.hasNext()

    override fun next(): Any? = source.function(iterator.next())
}
