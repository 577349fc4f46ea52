/*
 * Runs one of several UI or scheduling actions chosen by the actionId fixed at construction, reads
 * its arguments from p2 to p4 by position and returns Unit from every branch. Each dialog action
 * creates its fragment and stores it in the shared AppHolder.dialog slot. It then shows the
 * fragment on the current activity, but only when that activity is a FragmentActivity and no added
 * fragment already carries the same tag. The time, terms and map dialogs then fetch a view model
 * from the activity's ViewModelStore, assign it to the dialog and fill it from the arguments.
 */
package app.action

import android.os.Handler
import android.os.Looper
import app.adapter.FunctionAdapter
import app.alarm.billing.ApiClient
import app.home.FullScreenDialogFragment
import app.home.TutorialDialogFragment
import androidx.fragment.app.FragmentActivity as ActivityHost
import app.model.MapDialog
import app.model.MapViewModel
import app.startup.StartupTasks
import app.status.ArticleDialog
import app.status.StatusViewModel
import app.task.BackgroundTask
import app.timepicker.ui.TimeDialogViewModel
import app.timepicker.ui.TimePickerDialog
import androidx.lifecycle.ViewModelProvider as ModelProvider
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * actionId picks the branch in invoke; any value other than 0 to 6, negative ones included, falls
 * through to the map dialog.
 */
class DialogActionDispatcher(private val actionId: Int) : ActionInvoker {
    /**
     * p1 is never read; a wrongly typed argument throws from the hard casts, while p2 for actions
     * 3 and 4 uses a safe cast and becomes null instead.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?): Any? {
        return when (actionId) {
            // Runs a task on the current activity's UI thread
            0 -> {
                val app = AppHolder.app
                val currentActivity = app.currentActivity
                // With no current activity the runnable is dropped, not queued.
                currentActivity?.runOnUiThread(AppTaskRunnable(app, 0))
                Unit
            }

            // Hands the date-time to the scheduler
            1 -> {
                // p2 must be a non-null LocalDateTime, or the cast throws before anything is
                // scheduled.
                StartupTasks.instance.scheduleAlarmAt(p2 as LocalDateTime)
                Unit
            }

            // Starts a background task on a new thread
            2 -> {
                val app = AppHolder.app
                val client = ApiClient
                // Handler bound to the main looper, passed to the task together with the API
                // client and the app.
                val handler = Handler(Looper.getMainLooper())
                Thread(BackgroundTask(client, handler, app, 4)).start()
                Unit
            }

            // Shows the GPS dialog
            3 -> {
                // Type arguments are erased, so any one-argument function passes this safe cast;
                // anything else gives null and no callback.
                val callback = p2 as? ((Any?) -> Unit)
                val modal = FullScreenDialogFragment()
                // The slot is set before the duplicate check, so it points at this fragment even
                // when show is skipped.
                AppHolder.dialog = modal
                modal.onDismissCallback = FunctionAdapter(1, callback)
                // DialogDismissListener takes the same steps for ids 0 and 4: dismiss if still
                // showing, then clear the slot only if it holds that dialog.
                modal.onDismissListener = DialogDismissListener(0)
                val app = AppHolder.app
                app.currentActivity?.let { act ->
                    (act as? ActivityHost)
                    ?.let{ dlg ->
                        val tag = "GpsDialog"
                        val exist = dlg.supportFragmentManager.findFragmentByTag(tag)
                        // A new fragment is shown only if no fragment has this tag or the one
                        // found is not added, so a second call while the dialog is up does not
                        // stack a second copy.
                        if (exist==null || exist.isAdded() == false) {
                            modal.show(dlg.supportFragmentManager, tag)
                        }
                    }
                }
                Unit
            }

            // Shows the tutorial dialog
            4 -> {
                val callback = p2 as? ((Any?) -> Unit)
                val modal = TutorialDialogFragment()
                AppHolder.dialog = modal
                modal.resultCallback = callback
                modal.dismissListener = DialogDismissListener(4)
                val app = AppHolder.app
                app.currentActivity?.let { act ->
                    (act as? ActivityHost)
                    ?.let{ dlg ->
                        val tag = "TutorialDialog"
                        val exist = dlg.supportFragmentManager.findFragmentByTag(tag)
                        if (exist==null || exist.isAdded() == false) {
                            modal.show(dlg.supportFragmentManager, tag)
                        }
                    }
                }
                Unit
            }

            // Shows the time dialog
            5 -> {
                val time = p2 as LocalTime
                // A null or wrongly typed p2 or p3 throws here, after the slot already holds the
                // new dialog but before it is shown.
                val callback = p3 as (LocalTime?) -> Unit
                val dialog = TimePickerDialog()
                AppHolder.dialog = dialog
                val app = AppHolder.app
                app.currentActivity?.let { act ->
                    (act as? ActivityHost)
                    ?.let{ dlg ->
                        val tag = "TimeDialog"
                        val exist = dlg.supportFragmentManager.findFragmentByTag(tag)
                        if (exist==null || exist.isAdded() == false) {
                            // The view model is set up only on this path, after show; when the
                            // dialog already exists, neither the time nor the callback reaches it.
                            dialog.show(dlg.supportFragmentManager, tag)
                            // The provider works over the activity's store, so the instance
                            // outlives the dialog and is the one any other caller gets from this
                            // activity for the same class.
                            val provider =
                                ModelProvider(
                                    dlg.viewModelStore,
                                    dlg.defaultViewModelProviderFactory,
                                    dlg.defaultViewModelCreationExtras
                                )
                            val modelClass = TimeDialogViewModel::class
                            val className = requireNotNull(modelClass.qualifiedName) {
                                "Local and anonymous classes can not be ViewModels"
                            }
                            // The key repeats the default one that ViewModelProvider.get(Class)
                            // builds from the class's canonical name, so this returns the same
                            // instance that call would; a null result becomes an Exception.
                            val viewModel = provider.get(
                                "androidx.lifecycle.ViewModelProvider.DefaultKey:" + className,
                                modelClass.java
                            ) as TimeDialogViewModel? ?: throw Exception("Invalid Activity")
                            dialog.viewModel = viewModel

                            viewModel.time.setValue(time)
                            // The callback is kept on the activity-scoped model rather than on the
                            // fragment.
                            dialog.viewModel.onTimeSelected = callback
                        }
                    }
                }
                Unit
            }

            // Shows the terms dialog
            6 -> {
                val dialog = ArticleDialog()
                AppHolder.dialog = dialog
                // The casts run after the slot is set, so a null or non-String argument leaves
                // AppHolder.dialog pointing at a dialog that was never shown.
                val title = p2 as String
                val result = p3 as String
                val app = AppHolder.app
                app.currentActivity?.let { act ->
                    (act as? ActivityHost)
                    ?.let{ dlg ->
                        val tag = "TermDialog"
                        val exist = dlg.supportFragmentManager.findFragmentByTag(tag)
                        if (exist==null || exist.isAdded() == false) {
                            dialog.show(dlg.supportFragmentManager, tag)
                            val provider =
                                ModelProvider(
                                    dlg.viewModelStore,
                                    dlg.defaultViewModelProviderFactory,
                                    dlg.defaultViewModelCreationExtras
                                )
                            val modelClass = StatusViewModel::class
                            val className = requireNotNull(modelClass.qualifiedName) {
                                "Local and anonymous classes can not be ViewModels"
                            }
                            val viewModel = provider.get(
                                "androidx.lifecycle.ViewModelProvider.DefaultKey:" + className,
                                modelClass.java
                            ) as StatusViewModel? ?: throw Exception("Invalid Activity")
                            dialog.viewModel = viewModel

                            // The first string goes to busyState and the second to messageState.
                            viewModel.busyState.setValue(title)
                            dialog.viewModel.messageState.setValue(result)
                        }
                    }
                }
                Unit
            }

            // Shows the map dialog
            else -> {
                val dialog = MapDialog()
                AppHolder.dialog = dialog
                // Boxed types must match exactly: passing 35 (an Int) for latitude or 12.0 (a
                // Double) for zoom throws ClassCastException.
                val double1 = p2 as Double
                val double2 = p3 as Double
                val float3 = p4 as Float
                val app = AppHolder.app
                app.currentActivity?.let { act ->
                    (act as? ActivityHost)
                    ?.let{ dlg ->
                        val tag = "MapDialg"
                        val exist = dlg.supportFragmentManager.findFragmentByTag(tag)
                        if (exist==null || exist.isAdded() == false) {
                            dialog.show(dlg.supportFragmentManager, tag)
                            val provider =
                                ModelProvider(
                                    dlg.viewModelStore,
                                    dlg.defaultViewModelProviderFactory,
                                    dlg.defaultViewModelCreationExtras
                                )
                            val modelClass = MapViewModel::class
                            val className = requireNotNull(modelClass.qualifiedName) {
                                "Local and anonymous classes can not be ViewModels"
                            }
                            val viewModel = provider.get(
                                "androidx.lifecycle.ViewModelProvider.DefaultKey:" + className,
                                modelClass.java
                            ) as MapViewModel? ?: throw Exception("Invalid Activity")
                            dialog.viewModel = viewModel
                            // These are written as plain properties after show; if the tag check
                            // skips this block, an existing map dialog keeps its old position.
                            viewModel.latitude = double1
                            viewModel.longitude = double2
                            viewModel.zoom = float3
                        }
                    }
                }
                Unit
            }}

    }
}
