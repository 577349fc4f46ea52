/*
 * The application sets up the process-wide state once. onCreate publishes the instance and reads
 * the push token. It then registers itself for activity lifecycle events and fills the message
 * tables of Analytics.handlers and DialogRouter. From then on, a message sent by name reaches
 * ActionHandler, DialogActionDispatcher, DialogInvoker or logout. The lifecycle callbacks keep
 * currentActivity, topActivity and loginActivity in step with the activities, so code elsewhere
 * can reach them through instance. logout is the one place that clears the login state.
 */
package jp.taltevia.peacelite

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import app.action.ActionHandler
import app.action.ActionInvoker
import app.action.DialogActionDispatcher
import app.action.DialogInvoker
import app.network.Analytics
import app.network.DialogRouter
import app.network.Subscription
import app.startup.StartupTasks
import app.alarm.billing.ApiClient
import prefs.LoginPrefs
import push.PushTokenSource
import jp.taltevia.peacelite.models.LoginResult

/**
 * The application: keeps itself and the activity in front for the code that reaches them from
 * anywhere.
 */
class MyApplication : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * instance is lateinit, so getApp, appContext and androidId throw until onCreate assigns
         * it.
         */
        lateinit var instance: MyApplication

        /**
         * current holds the same object as instance once onCreate runs and is null before that, so
         * it can be tested without an exception.
         */
        var current: MyApplication? = null

        fun getApp(): MyApplication = instance

        fun appContext(): android.content.Context = instance.applicationContext

        /** The device's Android id, sent as the device's unique id. */
        val androidId: String
            get() = Settings.Secure.getString(instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

        /** The push token, sent with each login as the device's message id; read at start. */
        var appMessageID: String = ""
    }

    val application: MyApplication
        get() = this

    /** The login of this run; null until a login succeeds. */
    var loginResult: LoginResult? = null

    /** Schedules the alarm and runs the login steps. */
    val startupTasks: StartupTasks
        get() = StartupTasks.instance

    /** The activity last resumed, or null when none is alive. */
    var currentActivity: Activity? = null

    /** The activity started last, until it stops. */
    var topActivity: Activity? = null

    /** The login screen while it is alive; opening the main screen finishes it. */
    var loginActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        // instance is assigned first, so code run by the later steps can already use getApp and
        // appContext.
        instance = this
        current = this
        // The token is read once here. StartActivity.awaitFcmToken reads it again and overwrites
        // this value.
        appMessageID = PushTokenSource.token(this)
        // Registering in onCreate, before any activity exists, lets the tracking fields see every
        // activity of the process.
        registerActivityLifecycleCallbacks(this)
        registerMessageHandlers()
    }

    /**
     * The message router's table: every message name the code sends, to the handler that serves
     * it. The ActionHandler kinds are listed in ActionHandler; kind 23 is the text input dialog.
     * Kind 14 (MainActivity as the task's only activity) has no sender.
     */
    private fun registerMessageHandlers() {
        // linkedMapOf keeps one kind per name, so a name listed twice would keep only its last
        // kind.
        val actionKinds = linkedMapOf(
            "ShowAlarmConfirm" to 0,
            "AppTitle" to 1,
            "BackPage" to 2,
            "BackToHome" to 4,
            "OpenUrl" to 5,
            "ConfirmGps" to 7,
            "SlideInOut" to 10,
            "SlideOutIn" to 11,
            "ShowRetryPage" to 13,
            "ShowPage" to 15,
            "ShowPage2" to 16,
            "ShowToast" to 17,
            "ShowAlert" to 18,
            "ShowConfirm" to 19,
            "ShowContactDialog" to 20,
            "ShowSelectList" to 21,
            "ShowRadioList" to 22,
            "ShowEditText" to 23
        )
        // For example, "ShowToast" is registered as Subscription(this, ActionHandler(this, 17)).
        for ((message, kind) in actionKinds) {
            Analytics.handlers[message] = Subscription(this, ActionHandler(this, kind))
        }
        // No ActionHandler kind logs out (kind 14 only restarts MainActivity), so "Logout" runs
        // logout itself.
        Analytics.handlers["Logout"] = Subscription(this, object : ActionInvoker {
            // The invoker's first argument becomes logout's sender. The other four arguments are
            // dropped.
            override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = logout(p0)
        })
        // The dialogs and the alarm: DialogActionDispatcher's ids, in its order. Id 0 runs the same
        // AppTaskRunnable as the automatic login (StartCoroutine), so "ShowMain" is id 0.
        val dialogIds = linkedMapOf(
            "ShowMain" to 0,
            "SetAlarmTime" to 1,
            "StartGpsService" to 2,
            "ShowGpsDialog" to 3,
            "ShowTutorialDialog" to 4,
            "ShowTimeDialog" to 5,
            "ShowTermsDialog" to 6,
            "ShowMapDialog" to 7
        )
        // For example, "ShowTimeDialog" is registered as Subscription(this,
        // DialogActionDispatcher(5)).
        for ((message, id) in dialogIds) {
            Analytics.handlers[message] = Subscription(this, DialogActionDispatcher(id))
        }
        // DialogRouter serves the page request with DialogArgs and the suspending showConfirm. It
        // keeps its first subscriber, so the class subscribes: a new application object replaces
        // the callbacks.
        DialogRouter.subscribe(MyApplication::class.java, "ShowPage", DialogInvoker(this, 0))
        // "ShowPage" and "ShowConfirm" are also registered with Analytics above, as ActionHandler
        // kinds 15 and 19.
        DialogRouter.subscribe(MyApplication::class.java, "ShowConfirm", DialogInvoker(this, 1))
    }

    /**
     * Logs out: forgets this run's login and the token, on the client and saved, then starts the
     * app again from StartActivity, which opens the login screen. sender is not read.
     */
    fun logout(sender: Any?) {
        loginResult = null
        ApiClient.client.authToken = null
        LoginPrefs.putString("login_info", null)
        val intent = Intent(this, StartActivity::class.java)
        // NEW_TASK is required because the start comes from the application context rather than an
        // activity. CLEAR_TASK finishes every activity of the task, including the one that asked
        // for the logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
        // loginActivity is set only here. onActivityDestroyed clears it.
        if (activity is LoginActivity) loginActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        topActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // The identity check matters when a new activity starts before the old one stops. The old
        // one's stop then leaves the newer topActivity in place.
        if (topActivity === activity) topActivity = null
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Pausing and stopping leave currentActivity set. Only destruction clears it, and only
        // when no newer activity has replaced it.
        if (currentActivity === activity) currentActivity = null
        if (loginActivity === activity) loginActivity = null
    }
}
