package util.sequence

/** Predicate of a filtering [FunctionSequence]: returns a Boolean for each item. */
interface ItemPredicate : (Any?) -> Any?
