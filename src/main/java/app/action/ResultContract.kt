/*
 * Puts either a contact picker or an androidx permission contract behind one untyped contract. For
 * kinds 0 and 1 it builds the pick intent and reads the result itself; for every other kind each
 * call is forwarded to the wrapped contract.
 */
package app.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * The contracts MainActivity registers, chosen by kind: 0 picks a mail address and 1 a phone number
 * from the contacts (result: the picked data Uri or null), 3 asks for several permissions (input: an array
 * of names, result: a map of name to granted), and any other kind asks for one permission
 * (input: its name, result: granted).
 */
class ResultContract(val kind: Int) : ActivityResultContract<Any?, Any?>() {

    /**
     * The cast only widens the generic types; the wrapped contract still expects an array of names
     * (kind 3) or a single name at run time.
     */
    @Suppress("UNCHECKED_CAST")
    private val permissions: ActivityResultContract<Any?, Any?>? = when (kind) {
        0, 1 -> null
        3 -> ActivityResultContracts.RequestMultiplePermissions()
        else -> ActivityResultContracts.RequestPermission()
    } as ActivityResultContract<Any?, Any?>?

    override fun createIntent(context: Context, input: Any?): Intent {
        // The pick intent carries only a MIME type, mail or phone, and no data Uri.
        val contract = permissions ?: return Intent(Intent.ACTION_PICK)
            .setType(if (kind == 0) ContactsContract.CommonDataKinds.Email.CONTENT_TYPE else ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)
        return contract.createIntent(context, input)
    }

    override fun getSynchronousResult(context: Context, input: Any?): SynchronousResult<Any?>? {
        // Pickers always launch; a permission contract may answer at once when everything is
        // already granted, and then no dialog is shown.
        return permissions?.getSynchronousResult(context, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Any? {
        // A cancelled pick, or a result without a data Uri, gives null.
        val contract = permissions ?: return if (resultCode == Activity.RESULT_OK) intent?.data else null
        return contract.parseResult(resultCode, intent)
    }
}
