/*
 * Holds a set of flags and an insertion-ordered copy of the allowed violations; DEFAULT has no
 * flags and no allowed violations.
 */
package app.timepicker.model

class ViolationPolicy(val flags: Set<*>, allowedViolations: Map<*, *>) {

    val violationMap: LinkedHashMap<Any?, Any?>

    companion object {
        val DEFAULT = ViolationPolicy(emptySet<Any>(), emptyMap<Any, Any>())
    }

    init {
        val violationsBuilder = LinkedHashMap<Any?, Any?>()
        for ((key, value) in allowedViolations) {
            violationsBuilder[key] = value
        }
        violationMap = violationsBuilder
    }
}
