/*
 * Carries out one of many UI and system actions, chosen by the constant `kind` given at
 * construction, against the application's `currentActivity`. `invoke` takes loosely typed
 * arguments and casts them differently in each branch, so a caller must pass exactly the types the
 * chosen branch expects. Dialog dismissal runs through tasks posted with `runOnUiThread`.
 * Animations look up views by id, and dialogs are built with `DialogBuilder`. Kind 0 returns a
 * Boolean, kinds 19, 21 and 22 return the dialog they show, and every other kind returns Unit.
 */
package app.action

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast


import androidx.appcompat.app.AppCompatActivity
import builder.DialogBuilder
import androidx.core.content.PermissionChecker
import dialogs.DialogRunnable
import androidx.fragment.app.DialogFragment
import jp.taltevia.peacelite.MainActivity
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import kotlin.jvm.internal.Ref
import location.LocationFlow
import location.ClassLoaderFinder
import util.BindingAdapters
import app.dispatch.DispatchRunnable

/**
 * One instance performs one fixed action, because `kind` cannot change after construction.
 */
class ActionHandler(val application: MyApplication, val kind: Int): ActionInvoker {
    /**
     * Hard casts such as `as Int` or `as Long` throw when the argument has the wrong type or is
     * null. Callbacks cast with `as?` become null instead, and a null callback is skipped without
     * error.
     */
    override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        when (kind) {
            0 -> {
                val callback = p1 as? ((Any?) -> Any?)
                // `canScheduleExactAlarms` exists only from API 31 (S). Below that level this
                // branch always reports false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val alarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    if (!alarmManager.canScheduleExactAlarms()) {
                        // アラームとリマインダーの許可画面を呼び出す
                        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                        // The `!!` throws if no activity is current. Starting the settings screen
                        // does not wait for the user's choice.
                        application.currentActivity!!.startActivity(intent)
                        // A true result only means the user was sent to the settings screen, not
                        // that the permission was granted. For example, on API 33 with the
                        // permission already granted, the code skips this block, calls
                        // callback(false) and returns false.
                        callback?.invoke(true)
                        return true
                    }
                }
                callback?.invoke(false)
                return false
            }
            1 -> {
                // The cast to AppCompatActivity uses `as`, so it throws for other activity types.
                // The title is set only when p1 is a String.
                var fu: (String) -> Unit = { message ->
                    (application.currentActivity as AppCompatActivity).supportActionBar?.title = message
                }
                (p1 as? String)?.let { fu(it) }
                return Unit
            }
            2 -> {
                // Any exception from `findNavController`, or a null activity, gives null here, and
                // then nothing is dismissed.
                val dialog = try { application.currentActivity?.let { BindingAdapters.findNavController(it) } } catch (e: Exception) { null }
                dialog?.let {
                    // Branches 2 and 4 differ only in the second argument, 0 here and 1 there,
                    // passed to `DialogDismissTask`. Posting to the UI thread lets `invoke` be
                    // called from any thread.
                    application.currentActivity!!.runOnUiThread(DialogDismissTask(it, 0))
                }
                return Unit
            }
            3 -> {
                // Branch 3 acts only when p1 is an Int. It matches branch 15 except that it passes
                // 0 as the last argument to `DismissAndNotifyTask`, where branch 15 passes 1.
                if (p1 is Int) {
                    val dialog = try { application.currentActivity?.let { BindingAdapters.findNavController(it) } } catch (e: Exception) { null }
                    dialog?.let {
                        application.currentActivity!!.runOnUiThread(DismissAndNotifyTask(it, p1, 0))
                    }
                }
                return Unit
            }
            4 -> {
                val dialog = try { application.currentActivity?.let { BindingAdapters.findNavController(it) } } catch (e: Exception) { null }
                dialog?.let {
                    application.currentActivity!!.runOnUiThread(DialogDismissTask(it, 1))
                }
                return Unit
            }
            5 -> {
                if (p1 is String) {
                    val uri = Uri.parse(p1)
                    Intent(Intent.ACTION_VIEW, uri).also {
                        // `FLAG_ACTIVITY_NEW_TASK` is needed because the activity is started from
                        // the application context, not from an activity. A p1 that is not a String
                        // opens nothing.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        application.startActivity(it)
                    }
                }
                return Unit
            }
            6 -> {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_APP_MESSAGING)
                // If no app handles the messaging category, `startActivity` throws
                // `ActivityNotFoundException`.
                application.currentActivity!!.startActivity(intent)
                return Unit
            }
            7 -> {
                val onLocationEnabled = p1 as? ((Any?) -> Any?)
                val activity = application.currentActivity
                // Only a `MainActivity` host is handled. With any other activity, nothing is
                // requested and the callback is neither stored nor called.
                if (activity is MainActivity) {
                    // The callback goes into the shared `ClassLoaderFinder.callback` field before
                    // any request is launched, so it is in place whichever path runs below.
                    ClassLoaderFinder.callback = onLocationEnabled
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Android 11以上（API 30+）は位置情報の許可をあらかじめ取得済みか、別途取得が必要
                        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // On API 30 and above, background location is requested on its own,
                            // after foreground access. When both fine and coarse are missing, the
                            // foreground pair is asked for first. Example: first call with nothing
                            // granted asks for fine and coarse; a later call with coarse granted
                            // asks for background only.
                            if (
                                PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            ) {
                                // If `launcher` is null, no request is made and the callback is
                                // not called here.
                                ClassLoaderFinder.launcher?.launch(
                                    arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                    )
                                )
                            } else {
                                ClassLoaderFinder.launcher?.launch(
                                    arrayOf(
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                                    )
                                )
                            }
                        } else {
                            // Background access is already granted, so the callback gets true at
                            // once. An exception it throws is swallowed.
                            onLocationEnabled?.let {
                                try {
                                    it(true)
                                } catch (e: Exception) {
                                    // コールバック内の例外は無視する
                                }
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Android 10（API 29）はバックグラウンドと位置情報の許可をまとめて要求する
                        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // On API 29, background, fine and coarse location are asked for in a
                            // single request.
                            ClassLoaderFinder.launcher?.launch(
                                arrayOf(
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                )
                            )
                        } else {
                            onLocationEnabled?.let {
                                try {
                                    it(true)
                                } catch (e: Exception) {
                                    // コールバック内の例外は無視する
                                }
                            }
                        }
                    } else {
                        // Below API 29 only fine location is checked. So a device with only coarse
                        // granted still launches the request for both.
                        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ClassLoaderFinder.launcher?.launch(
                                arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                )
                            )
                        } else {
                            onLocationEnabled?.let {
                                try {
                                    it(true)
                                } catch (e: Exception) {
                                    // コールバック内の例外は無視する
                                }
                            }
                        }
                    }
                    // `finish` runs on every path through the `MainActivity` branch, including
                    // right after a request is launched, without waiting for its result.
                    LocationFlow.finish(application)
                }
                return Unit
            }
            8 -> {
                // p1 must be a boxed Int view id and p2 a boxed Long. An Int passed as the
                // duration makes `as Long` throw.
                val id = p1 as Int
                val duration = p2 as Long
                val onEndListener = p3 as? (() -> Unit)

                // If no view has this id, nothing animates and `onEndListener` is never run.
                val componentView = application.currentActivity!!.findViewById<View?>(id)
                // The view slides in from below. Y moves from 1.0 (one parent height down) to 0.0,
                // and X stays at 0. `fillAfter` keeps the final position after the animation ends.
                componentView?.let { dialogView ->
                    val anim: Animation =
                        TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
                        ).apply {
                            fillAfter = true
                            this.duration = duration
                            // Branch 8 passes (view, application, listener), while branch 9 passes
                            // (application, listener, view). This argument order is what separates
                            // the two listener constructions.
                            setAnimationListener(VisibilityAnimListener(dialogView, application, onEndListener))
                        }
                    dialogView.startAnimation(anim)
                }
                return Unit
            }
            9 -> {
                val id = p1 as Int
                val duration = p2 as Long
                val onEndListener = p3 as? (() -> Unit)

                val componentView = application.currentActivity!!.findViewById<View?>(id)
                // The mirror of branch 8: Y moves from 0.0 to 1.0, so the view slides down by one
                // parent height. `fillAfter` holds it there once the animation ends.
                componentView?.let { dialogView ->
                    val anim: Animation =
                        TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f
                        ).apply {
                            fillAfter = true
                            this.duration = duration
                            setAnimationListener(VisibilityAnimListener(application, onEndListener, dialogView))
                        }
                    dialogView.startAnimation(anim)
                }
                return Unit
            }
            10 -> {
                val prevId = p1 as Int
                val nextId = p2 as Int
                val duration = p3 as Long

                // The views are wrapped in `Ref.ObjectRef` holders, and the holders themselves,
                // not the views, are given to the listener.
                val prevView = Ref.ObjectRef<View>()
                prevView.element = application.currentActivity!!.findViewById(prevId)
                val nextView = Ref.ObjectRef<View>()
                nextView.element = application.currentActivity!!.findViewById(nextId)

                // If either id is missing from the activity, both views are looked up again in the
                // view of the first `DialogFragment`. This overwrites any view already found.
                // Example: prev found in the activity but next only in the dialog means both are
                // re-read from the dialog, and prev becomes null if the dialog lacks it.
                if (prevView.element == null || nextView.element == null) {
                    (application.currentActivity as? AppCompatActivity)?.supportFragmentManager?.fragments
                        ?.filterIsInstance<DialogFragment>()
                        ?.firstOrNull()?.let {
                            prevView.element = it.view?.findViewById(prevId)
                            nextView.element = it.view?.findViewById(nextId)
                        }
                    // If either view is still missing after the dialog lookup, the branch returns
                    // without animating.
                    if (prevView.element == null || nextView.element == null) return Unit
                }

                // A forward swap. prev leaves to the left (X from 0 to -1.0 parent width) while
                // next, below, enters from the right (X from 1.0 to 0). Only prev's animation
                // carries a listener, which receives next first and prev second.
                val anim: Animation =
                    TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
                    ).apply {
                        fillAfter = true
                        this.duration = duration
                        setAnimationListener(ViewSwapListener(application, nextView, prevView))
                    }
                val nanim: Animation =
                    TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
                    ).apply {
                        fillAfter = true
                        this.duration = duration
                    }
                // Both animations start in the same pass so they run together. Both views are then
                // made visible, which shows next even if it was hidden before.
                prevView.element!!.startAnimation(anim)
                nextView.element!!.startAnimation(nanim)
                prevView.element!!.visibility = View.VISIBLE
                nextView.element!!.visibility = View.VISIBLE
                return Unit
            }
            11 -> {
                // Same lookup and fallback as branch 10, but the motion is reversed.
                val prevId = p1 as Int
                val nextId = p2 as Int
                val duration = p3 as Long

                val prevView = Ref.ObjectRef<View>()
                prevView.element = application.currentActivity!!.findViewById(prevId)
                val nextView = Ref.ObjectRef<View>()
                nextView.element = application.currentActivity!!.findViewById(nextId)

                if (prevView.element == null || nextView.element == null) {
                    (application.currentActivity as? AppCompatActivity)?.supportFragmentManager?.fragments
                        ?.filterIsInstance<DialogFragment>()
                        ?.firstOrNull()?.let {
                            prevView.element = it.view?.findViewById(prevId)
                            nextView.element = it.view?.findViewById(nextId)
                        }
                    if (prevView.element == null || nextView.element == null) return Unit
                }

                // prev leaves to the right (X from 0 to 1.0) while next enters from the left (X
                // from -1.0 to 0). The listener here is `ViewSwapEndListener`, which receives prev
                // first and next second.
                val anim: Animation =
                    TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
                    )
                         .apply {
                        fillAfter = true
                        // `setDuration` has the same effect as the `this.duration` assignment used
                        // in the other branches.
                        setDuration(duration)
                        setAnimationListener(ViewSwapEndListener(application, prevView, nextView))
                    }
                val nanim: Animation =
                    TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
                    ).apply {
                        fillAfter = true
                        this.duration = duration
                    }
                prevView.element!!.startAnimation(anim)
                nextView.element!!.startAnimation(nanim)
                prevView.element!!.visibility = View.VISIBLE
                nextView.element!!.visibility = View.VISIBLE
                return Unit
            }
            12 -> {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                (application.currentActivity!!).startActivityForResult(intent, 0)
                return Unit
            }
            13 -> {
                // Posts `DispatchRunnable` with code 5 to the UI thread. A null activity skips
                // this through `?.`.
                application.currentActivity?.runOnUiThread(DispatchRunnable(5, application, null))
                return Unit
            }
            14 -> {
                val intent = Intent(application, MainActivity::class.java)
                // `CLEAR_TASK` together with `NEW_TASK` finishes every activity in the task and
                // starts `MainActivity` as the new root. `CLEAR_TASK` has no effect without
                // `NEW_TASK`.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                application.startActivity(intent)
                return Unit
            }
            15 -> {
                if (p1 is Int) {
                    val dialog = try { application.currentActivity?.let { BindingAdapters.findNavController(it) } } catch (e: Exception) { null }
                    dialog?.let {
                        application.currentActivity!!.runOnUiThread(DismissAndNotifyTask(it, p1, 1))
                    }
                }
                return Unit
            }
            16 -> {
                if (p1 is Int) {
                    val dialog = try { application.currentActivity?.let { BindingAdapters.findNavController(it) } } catch (e: Exception) { null }
                    dialog?.let {
                        // Branch 16 passes both p1 and p2 on to `DialogRunnable` with mode 3. It
                        // acts only when p1 is an Int.
                        application.currentActivity!!.runOnUiThread(DialogRunnable(it, p1, p2, 3))
                    }
                }
                return Unit
            }
            17 -> {
                // `as String?` lets null through, and then no toast is shown. A non-String value
                // makes the cast throw.
                val message = p1 as String?
                message?.let {
                    Toast.makeText(application.currentActivity, message, Toast.LENGTH_SHORT).show()
                }
                return Unit
            }
            18 -> {
                val message = p1 as String?
                val onEnd = p2 as? (() -> Unit)
                message?.let {
                    // This message dialog has only an OK button with no click listener, so the
                    // button only closes the dialog.
                    DialogBuilder(application.currentActivity!!, R.style.PeaceDialog)
                    .apply {
                        params.message = message
                        params.positiveButtonText = "OK"
                        params.positiveButtonListener = null
                    }.create().also { dialog ->
                        dialog.show()
                        // Text sizes and colours are set after `show()`, once the dialog's views
                        // exist.
                        val buttonPositive: TextView = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        val buttonNeutral: TextView = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                        val buttonNegative: TextView = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        buttonPositive.textSize = 18.0f
                        buttonNeutral.textSize = 18.0f
                        buttonNegative.textSize = 18.0f
                        val dialogMessageTextView: TextView? = dialog.findViewById(android.R.id.message)
                        dialogMessageTextView?.textSize = 18.0f
                        dialogMessageTextView?.setTextColor(application.getColor(R.color.black))
                        // `onEnd` is handed to `DismissCallbackListener`, which is attached as the
                        // dismiss listener, so it is tied to the dialog closing rather than to the
                        // OK button.
                        dialog.setOnDismissListener(DismissCallbackListener(onEnd))
                    }
                }
                return Unit
            }
            19 -> {
                val head = p1 as String
                val message = p2 as String
                val hasRetainCheck = p3 as Boolean
                // `hasRetainCheck` picks the two button labels. True gives `retain_check` and
                // `none_response`; false gives `yes_response` and `no_response`.
                val ex1 = application.resources.getString(if (hasRetainCheck) { R.string.retain_check } else { R.string.yes_response })
                val ex2 = application.resources.getString(if (hasRetainCheck) { R.string.none_response } else { R.string.no_response })
                val callback = p4 as? ((Any?) -> Any?)
                val dialog = DialogBuilder(application.currentActivity!!)
                .apply {
                    params.title = head
                    params.message = message
                    params.negativeButtonText = ex2
                    // Both buttons share one callback through `DialogClickListener`, with code 3
                    // for negative and 4 for positive. Because `cancelable` is false, back or an
                    // outside tap does not close the dialog.
                    params.negativeButtonListener = DialogClickListener(3, callback)
                    params.positiveButtonText = ex1
                    params.positiveButtonListener = DialogClickListener(4, callback)
                    params.cancelable = false
                }.create()
                dialog.setOnDismissListener(DialogDismissListener(3))
                dialog.show()
                // The dialog is returned so the caller holds a reference to it.
                return dialog
            }
            20 -> {
                // True launches the mail picker and false launches the phone picker. The callback
                // is stored on the activity before the launch. With any activity other than
                // `MainActivity`, nothing happens.
                val isSetting = p1 as Boolean
                val callback = p2 as? ((Any?, Any?) -> Unit)
                val activity = application.currentActivity as? MainActivity
                activity?.let { act ->
                    if (isSetting) {
                        act.onMailPicked = callback
                        act.mailPickerLauncher.launch(null)
                    } else {
                        act.onPhonePicked = callback
                        act.phonePickerLauncher.launch(null)
                    }
                }
                return Unit
            }
            21 -> {
                val head = p1 as String
                // p2 must be a String array, which is then used as the item list in its
                // `Array<CharSequence>` form.
                val array = p2 as Array<String>
                val callback = p3 as? ((Any?) -> Any?)
                val dialog = DialogBuilder(application.currentActivity!!)
                .apply {
                    params.title = head
                    params.items = array as Array<CharSequence>
                    // An item tap uses code 1 and Cancel uses code 2. Both use the same callback.
                    params.onClickListener = DialogClickListener(1, callback)
                    params.negativeButtonText = "キャンセル"
                    params.negativeButtonListener = DialogClickListener(2, callback)
                }.create()
                dialog.setOnDismissListener(DialogDismissListener(2))
                dialog.show()
                return dialog
            }
            22 -> {
                val head = p1 as String
                val array = p2 as Array<String>
                val initialSelection = p3 as Int
                val callback = p4 as? ((Any?) -> Unit)
                // The `IntRef` starts at `initialSelection` and is shared by the item listener
                // (code 7) and the OK listener. Whatever the item listener stores is what OK later
                // reads.
                val numberValue = Ref.IntRef()
                numberValue.element = initialSelection
                val dialog = DialogBuilder(application.currentActivity!!)
                .apply {
                    params.title = head
                    params.items = array as Array<CharSequence>
                    params.onClickListener = DialogClickListener(7, numberValue)
                    params.checkedItem = initialSelection
                    params.isSingleChoice = true
                    params.negativeButtonText = "キャンセル"
                    // Cancel calls `DialogClickListener` with code 0 and the callback. OK passes
                    // the holder and the callback to `InputDialogClickListener` with code 0.
                    params.negativeButtonListener = DialogClickListener(0, callback)
                    params.positiveButtonText = "OK"
                    params.positiveButtonListener = InputDialogClickListener(0, numberValue, callback)
                }.create()
                dialog.setOnDismissListener(DialogDismissListener(1))
                dialog.show()
                return dialog
            }
            else -> {
                // Every kind not matched above, including negative values, builds a text-input
                // dialog. p1 is the title, p2 is the message, and p3 is the callback.
                val head = p1 as String
                val hint = p2 as String
                val callback = p3 as? ((Any?) -> Unit)
                val editText = EditText(application.currentActivity!!).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        val dp = 30
                        // `setMargins` takes pixel values, so this puts 30 px on the left and
                        // right and 0 on the top and bottom.
                        setMargins( dp,0, dp,0)
                    }
                    // Combining `TYPE_CLASS_TEXT` with the visible-password variation shows the
                    // typed text in plain form.
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                // The `EditText` is wrapped in a `FrameLayout` so that its
                // `FrameLayout.LayoutParams` margins are applied by a matching parent.
                val container = FrameLayout(application.currentActivity!!)
                container.addView(editText)

                DialogBuilder(application.currentActivity!!, R.style.PeaceDialog)
                .apply {
                    params.title = head
                    params.message = hint
                    params.view = container
                    params.positiveButtonText = "OK"
                    // OK hands the `EditText` and the callback to `InputDialogClickListener` with
                    // code 1. Cancel uses `DismissClickListener` and never calls the callback.
                    params.positiveButtonListener = InputDialogClickListener(1, editText, callback)
                    params.negativeButtonText = "キャンセル"
                    params.negativeButtonListener = DismissClickListener()
                }.create().let { dialog ->
                    dialog.show()
                    val buttonPositive: TextView = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    val buttonNeutral: TextView = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                    val buttonNegative: TextView = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    buttonPositive.textSize = 18.0f
                    buttonNeutral.textSize = 18.0f
                    buttonNegative.textSize = 18.0f
                    val dialogMessageTextView: TextView? = dialog.findViewById(android.R.id.message)
                    // The title is found by `R.id.alertTitle` and set to 22 sp with the `denim90`
                    // colour. If the lookup returns null, the title keeps its default style.
                    val dialogTitleTextView: TextView? = dialog.findViewById(R.id.alertTitle)
                    dialogMessageTextView?.textSize = 18.0f
                    dialogTitleTextView?.textSize = 22.0f
                    dialogMessageTextView?.setTextColor(application.getColor(R.color.black))
                    dialogTitleTextView?.setTextColor(application.getColor(R.color.denim90))
                }
                // Unlike kinds 19, 21 and 22, this dialog is not returned, so the caller gets no
                // reference to it.
                return Unit
            }
        }
    }
}
