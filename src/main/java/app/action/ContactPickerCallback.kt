package app.action

import android.net.Uri
import android.provider.ContactsContract
import androidx.activity.result.ActivityResultCallback
import jp.taltevia.peacelite.MainActivity

/**
 * Handles a picked contact [Uri].
 * kind==0: passes display_name and data1 to the activity's contact listener
 * any other kind: passes data1 to the activity's phone listener
 */
class ContactPickerCallback(
    val activity: MainActivity,
    val kind: Int
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(result: Any?) {
        // A null result leaves both listeners uncalled.
        val contactUri = result as Uri?
        when (kind) {
            0 -> {
                if (contactUri != null) {
                    // Column order fixes the indexes read below: 0 is the name, 1 the number.
                    val columns = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val cursor = activity.getContentResolver().query(contactUri, columns, null, null, null)
                    if (cursor != null) {
                        // An empty cursor calls no listener; a null name or number is passed on
                        // as null. A null listener just skips the call. close runs either way.
                        if (cursor.moveToFirst()) {
                            val name = cursor.getString(0)
                            val telephone = cursor.getString(1)
                            activity.onMailPicked?.invoke(name, telephone)
                        }
                        cursor.close()
                    }
                }
            }
            else -> {
                if (contactUri != null) {
                    val columns = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val cursor = activity.getContentResolver().query(contactUri, columns, null, null, null)
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            val phone = cursor.getString(0)
                            activity.onPhonePicked?.invoke("", phone)
                        }
                        cursor.close()
                    }
                }
            }
        }
    }
}
