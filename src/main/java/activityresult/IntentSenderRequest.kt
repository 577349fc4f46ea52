package activityresult

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

/**
 * Wrapper for an [IntentSender] request together with an optional fill-in [Intent]
 * and the flags to supply with that request.
 */
class IntentSenderRequest constructor(
  val intentSender: IntentSender,
  val fillInIntent: Intent?,
  val flagsMask: Int,
  val flagsValues: Int
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Written in a fixed order: sender, fill-in intent, mask, values; the creator must read them
    // back identically.
    dest.writeParcelable(intentSender, flags)
    // fillInIntent may be null; writeParcelable records a null marker for it.
    dest.writeParcelable(fillInIntent, flags)
    dest.writeInt(flagsMask)
    dest.writeInt(flagsValues)
  }

  companion object {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR: Parcelable.Creator<IntentSenderRequest> = object : Parcelable.Creator<IntentSenderRequest> {
      // Reads in writeToParcel's order: sender, fill-in intent, mask, values.
      override fun createFromParcel(parcel: Parcel): IntentSenderRequest = IntentSenderRequest(
        parcel.readParcelable(IntentSender::class.java.classLoader)!!,
        parcel.readParcelable(Intent::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt()
      )

      override fun newArray(size: Int): Array<IntentSenderRequest?> = arrayOfNulls(size)
    }
  }
}
