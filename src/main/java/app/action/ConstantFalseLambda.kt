/*
 * A function object that returns false on every call; ZERO and ONE differ only in a number that
 * invoke ignores.
 */
package app.action

public class ConstantFalseLambda(private val i: Int): (() -> Boolean) {

    override fun invoke(): Boolean {
        when (i) {
            0 -> return false
            else -> return false
        }
    }

    companion object {
        @JvmStatic val ZERO: ConstantFalseLambda = ConstantFalseLambda(0)
        @JvmStatic val ONE: ConstantFalseLambda = ConstantFalseLambda(1)
    }
}
