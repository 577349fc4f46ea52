package util.sequence

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Button
import app.alarm.billing.ApiClient
import app.status.ArticleDialog
import app.home.FullScreenDialogFragment
import app.home.TutorialDialogFragment
import androidx.work.impl.background.systemjob.safePendingJobs
import jp.taltevia.peacelite.RetryActivity
import jp.taltevia.peacelite.StartActivity
import app.model.MapDialog
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.Schedulers
import androidx.work.impl.background.systemjob.SystemJobService
import android.content.ComponentName
import prefs.LoginPrefs
import app.network.Analytics

/**
 * Function whose result is selected by [kind]: returns the payload, runs work-related tasks,
 * handles the retry screen, enables a button, dismisses a dialog or iterates an array.
 */
class DeferredAction(val kind: Int, val payload: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> payload
        1 -> {
            (payload as Runnable).run()
            Unit
        }
        2 -> { val work = payload as WorkManagerImpl
            val context = work.applicationContext
            // On API 34 and above every job of WorkManager's job namespace is cancelled
            // first; pending jobs are then cancelled one id at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) context.getSystemService(JobScheduler::class.java).forNamespace(WORKMANAGER_NAMESPACE).cancelAll()
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // A null or empty pending list leaves nothing to cancel.
            val list = scheduler.safePendingJobs?.filter { it.service == ComponentName(context, SystemJobService::class.java) }; if (list != null && !list.isEmpty()) for (info in list) scheduler.cancel((info as JobInfo).id)
            val database = work.workDatabase; database.workSpecDao().resetScheduledState()
            // Scheduling runs only after the cancels and the reset, since an exception from either
            // skips it.
            Schedulers.schedule(work.configuration, database, work.schedulers)
            Unit
        }
        3 -> { val activity = payload as RetryActivity
            if (activity.launchActivity == "Start") {
                val goMain = Intent(activity, StartActivity::class.java)
                // Clearing the task leaves StartActivity as the only activity, so back does not
                // return to the retry screen.
                goMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(goMain)
            } else {
                val stored = LoginPrefs["login_info"]
                // The toast shows "none" when no login info is stored, while loginInfo receives
                // the stored value, possibly null.
                val message = stored ?: "none"
                Analytics.dispatch(activity, "ShowToast", message)
                ApiClient.client.authToken = stored
                activity.finish()
            }
            Unit
        }
        4 -> { (payload as Button).isEnabled = true; Unit }
        5 -> (payload as ArticleDialog).dismiss()
        6 -> (payload as FullScreenDialogFragment).dismiss()
        7 -> (payload as TutorialDialogFragment).dismiss()
        8 -> (payload as MapDialog).dismiss()
        else -> (payload as Array<Any?>).iterator()
    }
}

/** WorkManager's own job namespace (API 34 and up); the library keeps its name internal. */
private const val WORKMANAGER_NAMESPACE = "androidx.work.systemjobscheduler"
