/*
 * Wraps a Boolean-returning function as a Kotlin FunctionAdapter, and evaluate simply calls it.
 * Equality and hash code both come from the wrapped function, so two wrappers around the same
 * function are equal and hash alike whatever their kind, because every kind branch does the same
 * thing.
 */
package app.action

import kotlin.jvm.internal.FunctionAdapter

class FunctionAdapterWrapper(public val function: (() -> Boolean), public val kind: Int) : FunctionAdapter {

    fun evaluate(): Boolean {
        when (kind) {
            0 -> return function()
            else -> return function()
        }
    }

    override fun equals(other: Any?): Boolean {
        when (kind) {
            0 -> return other is FunctionAdapterWrapper && this.getFunctionDelegate() == other.getFunctionDelegate()
            else -> return other is FunctionAdapterWrapper && this.getFunctionDelegate() == other.getFunctionDelegate()
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        when (kind) {
            0 -> return this.function
            else -> return this.function
        }
    }

    override fun hashCode(): Int {
        when (kind) {
            0 -> return getFunctionDelegate().hashCode()
            else -> return getFunctionDelegate().hashCode()
        }
    }

}
