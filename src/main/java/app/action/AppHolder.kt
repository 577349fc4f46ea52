package app.action

import android.content.DialogInterface
import jp.taltevia.peacelite.MyApplication

object AppHolder {

    /**
     * Read on every access; throws while MyApplication.current is null.
     */
    val app: MyApplication
        get() = MyApplication.current ?: throw UninitializedPropertyAccessException("lateinit property current has not been initialized")

    var dialog: DialogInterface? = null

    /** The application, for callers that ask for it in getter form; the same as [app]. */
    @JvmName("currentApp")
    fun getApp(): MyApplication = app
}
