// Stand-in for Play services' ObjectWrapper as merged into StartupTasks: wraps a value for a
// Dynamite call and unwraps the answer.
@file:Suppress("ClassName")

package v1

class d_2(val wrapped: Any?) {
    companion object {
        /**
         * A non-d_2 argument gives null here, where ObjectWrapper.unwrap unwraps a remote binder's
         * object or throws.
         */
        @JvmStatic
        fun m(wrapper: Any?): Any? = (wrapper as? d_2)?.wrapped
    }
}
