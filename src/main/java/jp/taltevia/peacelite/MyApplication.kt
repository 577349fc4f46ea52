package jp.taltevia.peacelite

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.provider.Settings
import jp.taltevia.peacelite.models.LoginResult

/**
 * The application: keeps itself and the activity in front for the code that reaches them from
 * anywhere.
 */
class MyApplication : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        lateinit var instance: MyApplication

        var current: MyApplication? = null

        fun getApp(): MyApplication = instance

        fun appContext(): android.content.Context = instance.applicationContext

        /** The device's Android id, sent as the device's unique id. */
        val androidId: String
            get() = Settings.Secure.getString(instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

        /** The push token, sent with each login as the device's message id. */
        var appMessageID: String = ""
    }

    val application: MyApplication
        get() = this

    /** The login of this run; null until a login succeeds. */
    var loginResult: LoginResult? = null

    /** The activity last resumed, or null when none is alive. */
    var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        current = this
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }
}
