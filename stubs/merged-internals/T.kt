// Stand-in for data binding's LiveData listener and its weak reference (private in
// androidx.databinding), as StartupTasks.newReference makes them.
@file:Suppress("ClassName")

package T

import androidx.databinding.ViewDataBinding
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** A weak reference to a binding for one of its observed fields. */
class j_2(binding: ViewDataBinding?, val localFieldId: Int, queue: ReferenceQueue<in ViewDataBinding>?) :
    WeakReference<ViewDataBinding>(binding, queue)

/** A LiveData listener of [binding]'s field [localFieldId]; [a] is its weak reference. */
class g_2(binding: ViewDataBinding?, localFieldId: Int, queue: ReferenceQueue<*>?) {
    @Suppress("UNCHECKED_CAST")
    val a: j_2 = j_2(binding, localFieldId, queue as ReferenceQueue<in ViewDataBinding>?)
}
