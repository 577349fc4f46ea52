// Stand-in for WorkManager's SystemJobScheduler helpers as merged into util/sequence/DeferredAction
// (kind 2); the app lists no WorkManager. Built on the framework's JobScheduler.
package jobs

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

/** The JobScheduler of WorkManager's own namespace (API 34 and up). */
object JobSchedulerAccess {
    @RequiresApi(34)
    fun getScheduler(context: Context): JobScheduler =
        context.getSystemService(JobScheduler::class.java).forNamespace("androidx.work.systemjobscheduler")
}

object JobSchedulerHelper {
    const val LOG_TAG = "SystemJobScheduler"

    /** The pending jobs of WorkManager's job service; null when the scheduler can't list them. */
    fun getPendingJobs(context: Context, scheduler: JobScheduler): List<JobInfo>? {
        val jobs = try {
            scheduler.allPendingJobs
        } catch (e: Throwable) {
            return null
        }
        val service = ComponentName(context, "androidx.work.impl.background.systemjob.SystemJobService")
        return jobs.filter { Build.VERSION.SDK_INT < 23 || it.service == service }
    }

    fun cancelJob(scheduler: JobScheduler, id: Int) {
        try {
            scheduler.cancel(id)
        } catch (e: Throwable) {
        }
    }
}
