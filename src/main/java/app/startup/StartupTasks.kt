/*
 * Schedules the next alarm, runs the login flow, encodes protocol lists, logs ProfileInstaller
 * results and looks up Dynamite module versions, with kind choosing what get() and construct()
 * return. The login flow runs in order: login calls ApiClient, sets its authToken, may run
 * prepareAppSession, then calls onLoginSucceeded, which fetches the next time and reaches
 * scheduleAlarm through scheduleAlarmAt. The shared state is the ApiClient authToken, the
 * application's loginResult, the "login_info" entry in LoginPrefs and the "next_alem_time"
 * preference. getModuleVersion keeps its choice of loader path in w1.c_2.c, which stays null until
 * a choice is reached.
 */
package app.startup

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.RemoteException
import android.util.Log
import app.action.AppHolder
import app.action.showConfirm
import app.alarm.billing.ApiClient
import app.network.Analytics
import app.message.Message2
import prefs.LoginPrefs
import com.google.android.gms.dynamite.DynamiteModule
import java.io.Serializable
import androidx.profileinstaller.ProfileInstaller
import com.google.gson.internal.ObjectConstructor
import java.lang.ref.ReferenceQueue
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TreeMap
import java.util.TreeSet
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.StartActivity
import jp.taltevia.peacelite.models.AppDeviceModel
import jp.taltevia.peacelite.models.AppLoginModel
import jp.taltevia.peacelite.models.LoginResult
import jp.taltevia.peacelite.models.NextTimeModel
import jp.taltevia.peacelite.services.AlarmReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Protocol
import okio.Buffer

// kind selects which of the small factory behaviours get() and construct() provide
class StartupTasks(val kind: Int) : ProfileInstaller.DiagnosticsCallback, ObjectConstructor<Any>, e0.b_2, javax.inject.Provider<Any?>, m0.d_2 {

    /**
     * Fixes kind at 17, so get() returns f1.b_2(1) and construct() a TreeMap.
     */
    constructor(source: h.y_2) : this(17)


    // Alarm function

    fun scheduleAlarmAt(alarmTime: LocalDateTime) {
        // The local time is read in the device's zone, and toEpochSecond drops the fraction of a
        // second, so 07:30:15.500 turns into the millis for 07:30:15.000.
        val timeInMillis = ZonedDateTime.of(alarmTime, ZoneId.systemDefault()).toEpochSecond() * 1000
        // isFirst is true here, so every alarm set from a LocalDateTime is also saved to
        // preferences.
        scheduleAlarm(timeInMillis, true)
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    fun scheduleAlarm(timeInMillis:Long, isFirst:Boolean){
        // The context comes from AppHolder rather than from a parameter, so the application must
        // already be set up there.
        val context = app.action.AppHolder.getApp()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            setClass(context, AlarmReceiver::class.java)
        }
        // FLAG_ONE_SHOT lets the broadcast PendingIntent fire once.
        val flags = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE
        var canSchedule = true;
        // canScheduleExactAlarms only exists from API 31, so older devices are assumed able to
        // schedule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            canSchedule = alarmManager.canScheduleExactAlarms()
        }
        // Request code 0 with the same receiver intent yields a matching PendingIntent on every
        // call, so AlarmManager replaces any earlier alarm instead of adding a second one.
        val pendingIntent = PendingIntent.getBroadcast(context,0, intent, flags)
        val flag2 = PendingIntent.FLAG_MUTABLE
        val aft_intent = Intent(context, StartActivity::class.java)
        // This activity intent is the AlarmClockInfo show intent, which opens StartActivity when
        // the user taps the alarm in system UI.
        val aft_pendingIntent = PendingIntent.getActivity(context,1,aft_intent,flag2)
        // When exact alarms are not allowed nothing is scheduled, but the isFirst block below
        // still saves the time.
        if (canSchedule) {
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(timeInMillis, aft_pendingIntent),pendingIntent)
        }


        // SharedPrefにtimeInMillisを保存

        if(isFirst){
            // The name follows the default shared-preferences file name, packageName plus
            // "_preferences".
            val filename = context.packageName + "_preferences";
            val deviceContext = context.createDeviceProtectedStorageContext();
            val preferences = deviceContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
            // Moving the file into device-protected storage lets it be read before the user
            // unlocks the device; if the move fails, the write goes to the ordinary
            // credential-protected file.
            val editor =
                (if (deviceContext.moveSharedPreferencesFrom(context,filename)) deviceContext else context).getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
            // The key is spelled "next_alem_time", and readers must use exactly that spelling.
            editor.putLong("next_alem_time", timeInMillis);
            editor.apply();
        }

    }

    // Login function

    suspend fun login(code: String, isMaintenance: Boolean): Boolean {
        val ctx = AppHolder.getApp()

        // The request carries the entered code as AppSerialKey, along with app-wide IDs and the
        // device model.
        var model = AppLoginModel()
        model.AppMessageID = MyApplication.appMessageID
        model.AppSerialKey = code
        model.DeviceName = Build.MODEL
        model.DeviceUniqueID = MyApplication.androidId
        model.FromStore = true

        val client = ApiClient
        // The server error text is the default, so an invalid result shows it and only an
        // exception swaps in the network text.
        var errorMessage = ctx.resources.getString(R.string.loginErrorServer)
        // leaving this block without returning shows errorMessage as an alert
        run attempt@{
            try {
                // Only the network call runs on the IO dispatcher, and the rest resumes on the
                // caller's dispatcher.
                val result = withContext(Dispatchers.IO) {
                    client.login(model, isMaintenance)
                }
                // A result that is not a LoginResult, null included, throws here and goes to the
                // catch, which shows the network error.
                val loginResultModel = result as LoginResult
                if (!loginResultModel.IsValid) {
                    return@attempt
                }

                // The token is set before registration and the next-time request so that those
                // calls carry it.
                client.client.authToken = loginResultModel.SecurityToken
                if (loginResultModel.IsLogined) {
                    // If the user declines or registration returns null, the token is cleared and
                    // false is returned with no alert.
                    prepareAppSession(ctx, client, model) ?: run {
                        client.client.authToken = null
                        return false
                    }
                }

                // onLoginSucceeded gets the original login result, not the registration result.
                onLoginSucceeded(loginResultModel, model)

                Analytics.dispatch(
                    ctx,
                    "ShowMain",
                    null
                )

                return true
            }catch (ae: Exception){
                Log.d("debug",ae.toString())
                // The catch also covers failures in prepareAppSession and onLoginSucceeded, so any
                // exception leaves no token behind, even one thrown after it was set.
                client.client.authToken = null
                errorMessage = ctx.resources.getString(R.string.loginErrorNetwork)
            }
        }
        // Both failure paths, an invalid result and an exception, end in this single alert
        // dispatch.
        Analytics.dispatch(
            this@StartupTasks,
            "ShowAlert", errorMessage
        )
        return false
    }

    suspend fun prepareAppSession(ctx: MyApplication, client: ApiClient, model: AppDeviceModel): LoginResult? {
        return when(
            ctx.showConfirm(
                R.string.loginQuestion,
                2131886281
            )
        ){
            // Only a confirm result of 1 goes on to register the device; any other answer gives
            // null.
            1 -> {
                withContext(Dispatchers.IO) {
                    client.registerDevice(model)
                }
            }
            else -> null
        }
    }

    suspend fun onLoginSucceeded(n: LoginResult, model: AppDeviceModel?) {
        // A null model skips alarm scheduling, but the result is still stored.
        if(model!=null) {
            val client = ApiClient;
            val nextModel =
                withContext(Dispatchers.IO) {
                    client.getNextTime(model)
                }
            // A null next time leaves any existing alarm untouched.
            if (nextModel != null) {
                scheduleAlarmAt((nextModel as NextTimeModel).NextTime)
            }
        }

        val app = AppHolder.getApp()

        app.loginResult = n
        // SecurityToken must be non-null, or !! throws; when called from login, that throw lands
        // in login's catch.
        LoginPrefs.putString("login_info", n.SecurityToken!!)
    }

    companion object {
        /**
         * With kind 0, the shared instance takes the else branches of get() and construct().
         */
        var instance: StartupTasks = StartupTasks(0)

        fun protocolNames(protocols: List<Protocol>): ArrayList<String> {
            // HTTP_1_0 is dropped while the order of the rest is kept.
            val list = arrayListOf<Protocol>();
            for (protocol in protocols) {
                if (protocol !== Protocol.HTTP_1_0) {
                    list.add(protocol);
                }
            }
            val ret = arrayListOf<String>();
            for (hp in list) {
                // An OkHttp Protocol's toString is its protocol id, such as "http/1.1" or "h2".
                ret.add(hp.toString());
            }
            return ret;
        }
        // Each protocol name is written as a length byte followed by its UTF-8 text
        fun encodeProtocols(protocols: List<Protocol>): ByteArray {
            // For example, [HTTP_1_1, HTTP_2] becomes 8, "http/1.1", 2, "h2"; the length byte uses
            // the String length, which equals the UTF-8 byte count only for ASCII names.
            val writer = Buffer();
            for (protocol in protocolNames(protocols)) {
                writer.writeByte(protocol.length);
                writer.writeUtf8(protocol);
            };
            // Reading the whole size drains the buffer into the returned array.
            return writer.readByteArray(writer.size);
        }
        fun isDalvikVm(): Boolean {
            // The literal is the receiver of ==, so an absent property gives false rather than
            // throwing.
            return "Dalvik" == System.getProperty("java.vm.name");
        }
    }

    override fun get(): Any? {
        return when (kind) {
            15 -> d1.l_2.m
            else -> f1.b_2(1)
        }
    }

    override fun onResultReceived(i: Int, serializable: Any?) {
        // Code 9 and any unknown code map to an empty string.
        val str: String = when (i) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6 to 8 are logged as errors with their payload, which here must be a Throwable or
        // null.
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, serializable as Throwable?)
        } else {
            Log.d("ProfileInstaller", str)
        }
    }

    override fun onDiagnosticReceived(code: Int, data: Any?) {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun a(o: Any?) {
        o as Message2
    }

    override fun construct(): Any {
        return when (kind) {
            // TreeSet and TreeMap use natural ordering, so any elements or keys added later must
            // be Comparable to each other.
            3 -> TreeSet<Any?>()
            4 -> ArrayList<Any?>()
            else -> TreeMap<Any?, Any?>()
        }
    }

    fun newReference(
        i: androidx.databinding.ViewDataBinding?,
        i1: Int,
        queue: ReferenceQueue<*>?
    ): T.j_2 {
        return T.g_2(i, i1, queue).a
    }
    fun readModuleDescriptorVersion(context: Context, name: String?): Int {
        var version = 0
        try {
            // The name goes into the class name as is, so a null name looks up
            // "descriptors.null.ModuleDescriptor".
            val loadClass =
                context.applicationContext.classLoader.loadClass("com.google.android.gms.dynamite.descriptors.$name.ModuleDescriptor")
            val declaredField = loadClass.getDeclaredField("MODULE_ID")
            val declaredField2 = loadClass.getDeclaredField("MODULE_VERSION")
            if (!o1.x_2.i(declaredField[null], name)) {
                Log.e(
                    "DynamiteModule",
                    "Module descriptor id '" + declaredField[null] + "' didn't match expected id '" + name + "'"
                )
                return 0
            }
            // MODULE_VERSION is static, so it is read with a null receiver.
            version = declaredField2.getInt(null)
        } catch (unused: ClassNotFoundException) {
            Log.w("DynamiteModule", "Local module descriptor class for " + name + " not found.")
        } catch (e: Exception) {
            Log.e("DynamiteModule", "Failed to load module descriptor class: " + e.message)
        }
        // A return of 0 covers a missing class, an id mismatch and any other reflection failure.
        return version
    }

    // Remote module version: through the V2 loader when it can be set up, else through the legacy loader
    fun getModuleVersion(context: Context, str: String?, z: Boolean): Int {
        try {
            // The class lock makes the loader-path choice once, and the value in w1.c_2.c is
            // reused by every later call.
            val useV2 = synchronized(w1.c_2::class.java) {
                var state: Boolean? = w1.c_2.c
                if (state == null) {
                    try {
                        // sClassLoader is a static field reached by reflection through the
                        // application's class loader.
                        val field_sClassLoader = context.applicationContext.classLoader
                            .loadClass(DynamiteModule.DynamiteLoaderClassLoader::class.java.name)
                            .getDeclaredField("sClassLoader")

                        // Locking the declaring class keeps the read and write of sClassLoader
                        // together.
                        synchronized(field_sClassLoader.declaringClass) {
                            val versionClassLoader = field_sClassLoader.get(null) as ClassLoader?
                            if (versionClassLoader === ClassLoader.getSystemClassLoader()) {
                                // The system class loader stored here marks an earlier failed
                                // setup, so the legacy path is used.
                                state = false
                            } else if (versionClassLoader != null) {
                                try {
                                    w1.c_2.c(versionClassLoader)
                                } catch (ignore: w1.b_2) {
                                }
                                // An existing loader is kept and the V2 path is chosen even if
                                // w1.c_2.c(loader) throws w1.b_2.
                                state = true
                            } else {
                                if (!w1.c_2.d(context)) {
                                    // This return leaves the function before state is cached, so
                                    // the next call tries again.
                                    return 0
                                }
                                if (!w1.c_2.e && !java.lang.Boolean.TRUE.equals(null)) {
                                    try {
                                        val version = w1.c_2.b(context, str, z, true)
                                        val modulePath = w1.c_2.d
                                        if (modulePath == null || modulePath.isEmpty()) {
                                            // Returning here also skips caching, so the V2 choice
                                            // stays undecided.
                                            return version
                                        }
                                        var moduleClassLoader = w1.e_2.l()
                                        if (moduleClassLoader == null) {
                                            if (Build.VERSION.SDK_INT >= 29) {
                                                w1.a_2.b()
                                                val path = w1.c_2.d
                                                o1.x_2.g(path)
                                                moduleClassLoader = w1.a_2.a(ClassLoader.getSystemClassLoader(), path)
                                            } else {
                                                val path = w1.c_2.d
                                                o1.x_2.g(path)
                                                val systemClassLoader = ClassLoader.getSystemClassLoader()
                                                moduleClassLoader = w1.f(path, systemClassLoader)
                                            }
                                        }
                                        w1.c_2.c(moduleClassLoader)
                                        // The new loader is published in sClassLoader, and TRUE is
                                        // cached so later calls go straight to the V2 path.
                                        field_sClassLoader.set(null, moduleClassLoader)
                                        w1.c_2.c = java.lang.Boolean.TRUE
                                        return version
                                    } catch (unused3: w1.b_2) {
                                        // Storing the system loader records the failure, and the
                                        // check above then picks the legacy path on later calls.
                                        field_sClassLoader.set(null, ClassLoader.getSystemClassLoader())
                                    }
                                } else {
                                    field_sClassLoader.set(null, ClassLoader.getSystemClassLoader())
                                }
                                state = false
                            }
                        }
                    } catch (iae: ReflectiveOperationException) {
                        Log.w("DynamiteModule", "Failed to load module via V2: " + iae.toString())
                        // Reflection failures select the legacy path, and that choice is cached
                        // just below.
                        state = false
                    }
                    w1.c_2.c = state
                }
                state
            }
            // useV2 is a Boolean?, so null also falls through to the legacy path.
            if (useV2 == true) {
                return try {
                    w1.c_2.b(context, str, z, false)
                } catch (e2: w1.b_2) {
                    Log.w("DynamiteModule", "Failed to retrieve remote module version: " + e2.message)
                    0
                }
            }
            // Without a loader interface the version is 0.
            val dynamiteLoader = w1.c_2.e(context) ?: return 0
            var cursor: Cursor? = null
            try {
                // The first int of this reply picks the path: 2 uses transaction 5, below 2 uses
                // transaction 3, and 3 or more uses the cursor query.
                val parcel1 = dynamiteLoader.c(dynamiteLoader.f(), 6)
                val loaderVersion = parcel1.readInt()
                parcel1.recycle()
                if (loaderVersion < 3) {
                    if (loaderVersion == 2) {
                        Log.w(
                            "DynamiteModule",
                            "IDynamite loader version = 2, no high precision latency measurement."
                        )
                        val wrapper = v1.d_2(context)
                        val data = dynamiteLoader.f()
                        z1.a_2.c(data, wrapper)
                        data.writeString(str)
                        // The boolean is sent as the int 1 or 0.
                        data.writeInt(if (z) 1 else 0)
                        val reply = dynamiteLoader.c(data, 5)
                        val versionValue = reply.readInt()
                        reply.recycle()
                        return versionValue
                    }
                    Log.w(
                        "DynamiteModule",
                        "IDynamite loader version < 2, falling back to getModuleVersion2"
                    )
                    val wrapper = v1.d_2(context)
                    val data = dynamiteLoader.f()
                    z1.a_2.c(data, wrapper)
                    data.writeString(str)
                    data.writeInt(if (z) 1 else 0)
                    val reply = dynamiteLoader.c(data, 3)
                    val versionValue = reply.readInt()
                    reply.recycle()
                    return versionValue
                }
                val threadCursor = w1.c_2.h
                // a cursor already held by this thread answers the query directly
                val cursorHolder = threadCursor.get() as w1.g_2?
                if (cursorHolder != null) {
                    val heldCursor = cursorHolder.a
                    if (heldCursor != null) {
                        // Column 0 of the held cursor is returned without moving it or closing it.
                        return heldCursor.getInt(0)
                    }
                }
                cursor = v1.d_2.m(
                    dynamiteLoader.p(
                        v1.d_2(context),
                        str,
                        z,
                        w1.c_2.i.get() as Long
                    )
                ) as Cursor?
                if (cursor == null || !cursor.moveToFirst()) {
                    Log.w("DynamiteModule", "Failed to retrieve remote module version.")
                    return 0
                }
                val version = cursor.getInt(0)
                // Only a positive version is given to a holder that has no cursor yet; nulling the
                // local keeps finally from closing it, and any other cursor is closed.
                if (version > 0) {
                    val currentHolder = threadCursor.get() as w1.g_2?
                    if (currentHolder != null && currentHolder.a == null) {
                        // the holder keeps the cursor open
                        currentHolder.a = cursor
                        cursor = null
                    }
                }
                return version
            } catch (remoteException: RemoteException) {
                Log.w(
                    "DynamiteModule",
                    "Failed to retrieve remote module version: " + remoteException.message
                )
                // A failed binder call gives 0 instead of throwing.
                return 0
            } finally {
                cursor?.close()
            }
        } catch (th: Throwable) {
            try {
                // Any throwable from the whole lookup is passed to o1.x_2.g and then rethrown; an
                // exception from that call is only logged, so the original still propagates.
                o1.x_2.g(context)
            } catch (e: Exception) {
                Log.e("CrashUtils", "Error adding exception to DropBox!", e)
            }
            throw th
        }
    }
}
