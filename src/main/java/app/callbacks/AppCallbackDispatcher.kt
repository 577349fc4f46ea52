/*
 * One class implements several library callback interfaces, and the integer kind given to its
 * constructor picks the branch each callback runs. The component factory builds Firebase and
 * transport objects from registrars' declared components. The window-insets listener pads a view
 * by the system bars. The activity-result callback turns a location-permission grant map into one
 * boolean for the handler that LocationPermissions holds. The mapper reads transport contexts from
 * a database, encodes a messaging event or tests a cursor, and the context reader returns SDK
 * levels, a device type or the installer name.
 */
package app.callbacks

import android.Manifest
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.util.Base64
import android.view.View
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.messaging.ProtoEncoderDoNotUse
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentRegistrar
import com.google.android.datatransport.runtime.util.PriorityMapping
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.google.firebase.concurrent.UiExecutor
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.ScheduledExecutorService
import jp.taltevia.peacelite.LoginActivity
import jp.taltevia.peacelite.MainActivity
import jp.taltevia.peacelite.RetryActivity
import location.ClassLoaderFinder as LocationPermissions
import com.google.android.datatransport.Transformer
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.google.firebase.components.ComponentContainer
import androidx.activity.result.ActivityResultCallback
import state.StateEventDispatcher
import state.StateInfo
import state.StateListener
import com.google.android.gms.tasks.Continuation
import com.google.android.datatransport.runtime.TransportContext
import com.google.firebase.platforminfo.DefaultUserAgentPublisher

// The library interfaces this class implements, with the type arguments its members use.
private typealias ComponentCreator = ComponentFactory<Any>
private typealias ResultCallback = ActivityResultCallback<Any?>
private typealias TaskResultMapper = Continuation<Any?, Any?>
private typealias ContextValueReader = LibraryVersionComponent.VersionExtractor<Context>
private typealias ValueMapper = Transformer<Any?, Any?>

/**
 * Callback object whose behavior is selected by [kind].
 */
class AppCallbackDispatcher(val kind: Int) : ComponentCreator, OnApplyWindowInsetsListener, ResultCallback,
    TaskResultMapper, ContextValueReader, ValueMapper, StateEventDispatcher {

    /**
     * Kinds 0, 1 and 17 to 22 have their own factory; every other kind falls through to
     * TransportRegistrar's third component.
     */
    override fun create(container: ComponentContainer): Any {
        // Kinds 17 to 19 take ExecutorsRegistrar's components 0 to 2 and cast them to
        // ScheduledExecutorService, so a component of another type throws ClassCastException here.
        return when (kind) {
            0 -> FirebaseInstallationsRegistrar().createComponent(0, container)
            17 -> ExecutorsRegistrar().createComponent(0, container) as ScheduledExecutorService
            18 -> ExecutorsRegistrar().createComponent(1, container) as ScheduledExecutorService
            19 -> ExecutorsRegistrar().createComponent(2, container) as ScheduledExecutorService
            20 -> {
                UiExecutor.INSTANCE
            }
            21 -> TransportRegistrar().createComponent(0, container)
            22 -> TransportRegistrar().createComponent(1, container)
            1 -> {
                // Only this kind builds through the component that
                // DefaultUserAgentPublisher.component() returns instead of indexing a registrar's
                // list.
                DefaultUserAgentPublisher.component().factory.create(container)
            }
            else -> TransportRegistrar().createComponent(2, container)
        }
    }

    // The task is not read: kind 6 returns 403 and every other kind returns -1.
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            6 -> 403
            else -> -1
        }
    }

    // Kind 4 takes a single Boolean result and does nothing more; every other kind expects a map
    // from permission name to grant, and a different type fails this cast outside the try.
    override fun onActivityResult(o: Any?) {
        if (kind == 4) {
            val isOk = o as Boolean
            return
        }
        val permissions = o as Map<String, Boolean>
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                // a granted foreground location first requests the background location
                val ok: Boolean
                if (permissions.isNotEmpty()) {
                    var needsBg = false
                    for ((perm, granted) in permissions) {
                        if ((perm == Manifest.permission.ACCESS_FINE_LOCATION || perm == Manifest.permission.ACCESS_COARSE_LOCATION) && granted) {
                            // The launch is skipped when no launcher is set, but the method still
                            // returns below.
                            LocationPermissions.launcher?.launch(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                            needsBg = true
                            break
                        }
                    }
                    // Returning here means the handler hears nothing for a map with any granted
                    // foreground entry: {FINE: true} only requests background access, while
                    // {BACKGROUND: true} yields true.
                    if (needsBg) return
                    ok = permissions.any { entry ->
                        entry.key == Manifest.permission.ACCESS_BACKGROUND_LOCATION && entry.value
                    }
                } else {
                    // An empty map gives false, since any finds no entry.
                    ok = permissions.any { entry ->
                        entry.key == Manifest.permission.ACCESS_BACKGROUND_LOCATION && entry.value
                    }
                }
                LocationPermissions.resultHandler?.invoke(ok)
            } else if (Build.VERSION.SDK_INT >= 29) {
                val ok = permissions.any { entry ->
                    entry.key == Manifest.permission.ACCESS_BACKGROUND_LOCATION && entry.value
                }
                LocationPermissions.resultHandler?.invoke(ok)
            } else {
                // Below API 29 a granted fine or coarse entry alone gives true.
                val ok = permissions.any { entry ->
                    (entry.key == Manifest.permission.ACCESS_FINE_LOCATION || entry.key == Manifest.permission.ACCESS_COARSE_LOCATION) && entry.value
                }
                LocationPermissions.resultHandler?.invoke(ok)
            }
        } catch (ignored: Exception) {
            // errors are ignored
        }
    }

    override fun apply(o: Any?): Any? {
        // Kind 9 expects an SQLiteDatabase, kind 8 a MessagingClientEventExtension, and every
        // other kind a Cursor, for which it returns true when the cursor has at least one row.
        when (kind) {
            9 -> {
                val db = o as SQLiteDatabase
                // The join with events keeps only contexts that have at least one event, and
                // distinct lists each such context once.
                val cursor = db.rawQuery(
                    "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    arrayOf()
                )
                val out = ArrayList<Any>()
                try {
                    while (cursor.moveToNext()) {
                        val b = TransportContext.builder()
                        // Columns are read by position, so index 0 (_id) is selected but not used,
                        // and reordering the SELECT list would shift these reads.
                        b.setBackendName(cursor.getString(1))
                        b.setPriority(PriorityMapping.valueOf(cursor.getInt(2)))
                        // Null extras stay null; stored text is Base64-decoded back to bytes.
                        b.setExtras(cursor.getString(3)?.let { Base64.decode(it, Base64.DEFAULT) })
                        out.add(b.build())
                    }
                } finally {
                    // The finally closes the cursor even when decoding or building a context
                    // throws.
                    cursor.close()
                }
                return out
            }
            8 -> {
                val event = o as MessagingClientEventExtension
                val byteArrayOutputStream = ByteArrayOutputStream()
                try {
                    // If encoding throws IOException, the bytes written so far are returned,
                    // possibly an empty array.
                    ProtoEncoderDoNotUse.encode(event, byteArrayOutputStream)
                } catch (ignored: IOException) {
                }
                return byteArrayOutputStream.toByteArray()
            }
            else -> return (o as Cursor).count > 0
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val ignored = when (kind) {
            3 -> LoginActivity.NO_ACTION
            else -> RetryActivity.DEFAULT_CODE
        }
        // pads the view by the insets of type mask 7
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // setPadding replaces all four existing paddings, so padding from the layout is lost
        // rather than added to.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        // The insets are returned unchanged rather than consumed.
        return insets
    }

    override fun dispatchEvent(m: StateListener, o: StateInfo, flag: Boolean) {
        // Kinds 24 to 26 pass the state info on, kind 27 passes nothing, and every other kind
        // calls notifyResumed.
        when (kind) {
            24 -> m.notifyStarted(o)
            25 -> m.notifyUpdated(o)
            26 -> m.notifyCompleted(o)
            27 -> m.notifyPaused()
            else -> m.notifyResumed()
        }
    }

    fun getEnvironmentTag(context: Context): String {
        when (kind) {
            // Kinds 13 and 14 give SDK levels as decimal text, for example a target SDK of 33
            // becomes "33"; a null applicationInfo gives "".
            13 -> {
                val applicationInfo = context.applicationInfo
                return if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
            }
            14 -> {
                val applicationInfo2 = context.applicationInfo
                return if (applicationInfo2 != null) applicationInfo2.minSdkVersion.toString() else ""
            }
            15 -> {
                val packageManager = context.packageManager
                // The first matching feature wins in this order, and the embedded check runs only
                // on API 26 and up; a device with none of these gives "".
                return when {
                    packageManager.hasSystemFeature("android.hardware.type.television") -> "tv"
                    packageManager.hasSystemFeature("android.hardware.type.watch") -> "watch"
                    packageManager.hasSystemFeature("android.hardware.type.automotive") -> "auto"
                    Build.VERSION.SDK_INT >= 26 && packageManager.hasSystemFeature("android.hardware.type.embedded") -> "embedded"
                    else -> ""
                }
            }
            else -> {
                // A null installer name gives ""; otherwise spaces and slashes become underscores,
                // so "a b/c" becomes "a_b_c".
                val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
                return if (installerPackageName != null) safeValue(installerPackageName) else ""
            }
        }
    }

    // The version-extractor call returns exactly the environment tag for the same kind.
    override fun extract(context: Context): String = getEnvironmentTag(context)
}

/**
 * Creates the [index]th component this registrar declares through the component's public factory;
 * the registrars keep their factory functions private.
 */
private fun ComponentRegistrar.createComponent(index: Int, container: ComponentContainer): Any =
    components[index].factory.create(container)!!

/** The callback of the latest location request, which [LocationPermissions] holds as `callback`. */
private val LocationPermissions.resultHandler: ((Any?) -> Any?)?
    get() = callback

/** Replaces spaces and slashes with underscores, as firebase-common does for its user-agent values. */
private fun safeValue(value: String): String = value.replace(' ', '_').replace('/', '_')
