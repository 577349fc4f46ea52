package activityresult

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

/**
 * The result of an activity: its result code and optional data [Intent].
 *
 * @property resultCode The result code
 * @property data The result data, if any
 */
class ActivityResult(val data: Intent?, val resultCode: Int) : Parcelable {

  override fun toString(): String =
    "ActivityResult{" + "resultCode=" + when (resultCode) {
      RESULT_OK -> "RESULT_OK"
      RESULT_CANCELED -> "RESULT_CANCELED"
      else -> resultCode.toString()
    } + ", data=" + data +
      '}'

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Field order here is fixed; the creator must read the code, flag and intent in this same
    // order.
    dest.writeInt(resultCode)
    // A 0/1 flag precedes the intent so the reader can tell absent data from present data before
    // reading intent fields.
    dest.writeInt(if (data == null) 0 else 1)
    data?.writeToParcel(dest, flags)
  }

  companion object {

    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR: Parcelable.Creator<ActivityResult> = object : Parcelable.Creator<ActivityResult> {
      // Reads in writeToParcel's order: the code, the 0/1 flag, then the intent when the flag is 1.
      override fun createFromParcel(parcel: Parcel): ActivityResult {
        val resultCode = parcel.readInt()
        val data = if (parcel.readInt() == 0) null else Intent.CREATOR.createFromParcel(parcel)
        return ActivityResult(data, resultCode)
      }

      override fun newArray(size: Int): Array<ActivityResult?> = arrayOfNulls(size)
    }
  }
}
