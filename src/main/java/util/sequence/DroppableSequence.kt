package util.sequence

/** A sequence that can merge a further drop into itself instead of wrapping. */
interface DroppableSequence {
    /** Returns a sequence without the first [n] items of this one. */
    fun drop(n: Int): Sequence<Any?>
}
