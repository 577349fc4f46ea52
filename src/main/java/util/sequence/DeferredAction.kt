package util.sequence

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Build
import android.widget.Button
import app.alarm.billing.ApiClient
import app.status.ArticleDialog
import app.home.FullScreenDialogFragment
import app.home.TutorialDialogFragment
import jobs.JobSchedulerAccess
import jobs.JobSchedulerHelper
import jp.taltevia.peacelite.RetryActivity
import jp.taltevia.peacelite.StartActivity
import app.model.MapDialog
import runtime.WorkItem
import runtime.WorkManagerCore
import runtime.WorkScheduling
import scheduling.WorkRunner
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
            WorkRunner.run(payload as WorkItem)
            Unit
        }
        2 -> { val work = payload as WorkManagerCore
            val sdk = Build.VERSION.SDK_INT; val logTag = JobSchedulerHelper.LOG_TAG
            val context = work.context
            // On API 34 and above every job of the scheduler from JobSchedulerAccess is cancelled
            // first; pending jobs are then cancelled one id at a time.
            if (sdk >= 34) JobSchedulerAccess.getScheduler(context).cancelAll()
            val scheduler = context.getSystemService("jobscheduler") as JobScheduler
            // A null or empty pending list leaves nothing to cancel.
            val list = JobSchedulerHelper.getPendingJobs(context, scheduler); if (list != null && !list.isEmpty()) for (info in list) JobSchedulerHelper.cancelJob(scheduler, (info as JobInfo).id)
            val database = work.database; val dao = database.u(); val roomDatabase = dao.database; roomDatabase.b(); val statement = dao.resetStatement; val compiled = statement.acquire()
            // p() is reached only when execute succeeds, k() runs either way, and the statement is
            // always released.
            try { roomDatabase.c(); try { compiled.execute(); roomDatabase.p() } finally { roomDatabase.k() } } finally { statement.release(compiled) }
            // Scheduling runs only after the cancels and the reset, since an exception from either
            // skips it.
            WorkScheduling.schedule(work.config, database, work.schedulers)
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
        4 -> { val code = RetryActivity.DEFAULT_CODE; (payload as Button).isEnabled = true; Unit }
        5 -> (payload as ArticleDialog).dismiss()
        6 -> (payload as FullScreenDialogFragment).dismiss()
        7 -> (payload as TutorialDialogFragment).dismiss()
        8 -> (payload as MapDialog).dismiss()
        else -> (payload as Array<Any?>).iterator()
    }
}
