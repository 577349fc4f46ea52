/*
 * Appends one navigation argument per call to the builder's strings, using the value list stored
 * under that name. An argument that is not a collection and that descriptor().isOptional reports
 * as required must have exactly one value, which is appended after a slash to builder.i. Any other
 * argument adds each of its values to builder.m, so values a and b for tag, with m empty, give
 * ?tag=a&tag=b.
 */
package navigation

import com.google.firebase.messaging.u_2
import navtype.ArgumentType
import navtype.CollectionArgumentType
import serialization.ArgumentsSerializer

class NavArgumentAppender(
    private val arguments: Map<String, Any?>,
    private val builder: u_2
) : (Int, String, ArgumentType) -> Unit {

    override fun invoke(index: Int, name: String, argument: ArgumentType) {
        // A name missing from the map throws NullPointerException here.
        val values = arguments[name]!! as List<String>

        // Required single arguments go into the path, collections and optional ones into the query
        if (argument !is CollectionArgumentType && !(builder.e as ArgumentsSerializer).descriptor().isOptional(index)) {
            require(values.size == 1) {
                "Expected one value for argument $name, found ${values.size}values instead."
            }
            val value = values.single()
            builder.i = (builder.i as String) + "/" + value
        } else {
            for (value in values) {
                val prefix = if ((builder.m as String).isEmpty()) "?" else "&"
                builder.m = (builder.m as String) + prefix + name + "=" + value
            }
        }
    }
}
