package activityresult

import android.content.Intent
import android.content.IntentSender
import android.support.v4.media.session.b_2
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
    val CREATOR: Parcelable.Creator<IntentSenderRequest> = b_2(12) as Parcelable.Creator<IntentSenderRequest>
  }
}
