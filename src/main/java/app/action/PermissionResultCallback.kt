/*
 * A single callback object that serves a Play services Task continuation, a success listener and
 * an Activity Result callback for multi-permission requests. The first two pass the result
 * straight to the callback, using null for a failed task. The permission path reduces the result
 * map to one Boolean before calling the callback.
 */
package app.action

import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

class PermissionResultCallback(public val kind:Int, public val callback:((Any?) -> Any?)? = null): Continuation<Any, Any>,
    ActivityResultCallback<Any?>, OnSuccessListener<Any?> {

    override fun then(task: Task<Any>): Any {
        // Because of the non-null assertion, these two paths need a callback. The continuation
        // itself yields Unit.
        callback!!(if (task.isSuccessful) task.result else null)
        return Unit
    }

    override fun onSuccess(result: Any?) {
        callback!!(result)
    }

    // kind 1: バックグラウンド位置情報、それ以外: 精密または大まかな位置情報の許可結果を判定する
    override fun onActivityResult(result: Any?) {
        val map = result as Map<*, *>
        var ret = false;
        // A non-Boolean value in the map throws inside this try, and the catch returns without
        // invoking the callback.
        try {
            when (kind) {
                1 -> {
                    ret = !map.isEmpty() && map.entries.find {
                        it.key == "android.permission.ACCESS_BACKGROUND_LOCATION"
                                && (it.value as Boolean)
                    } != null
                }
                else -> {
                    // For example, a map of FINE=false and COARSE=true gives true here, because
                    // either permission alone is enough.
                    ret = !map.isEmpty() && map.entries.find {
                        (it.key == "android.permission.ACCESS_FINE_LOCATION"
                                || it.key == "android.permission.ACCESS_COARSE_LOCATION")
                                && (it.value as Boolean)
                    } != null
                }
            }


            if (callback != null) {
                callback.invoke(ret)
            }
        }
        catch (e: Exception) {
            return
        }
    }
}
