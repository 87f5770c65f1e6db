/*
 * Declares a client that exposes a service object, and a parcelable sign-in request.
 */
package auth

import android.os.Parcel
import android.os.Parcelable

interface ApiClient {
  fun getService(): Any?
}

/**
 * The request sent to the sign-in service.
 */
class AuthRequest(val accountName: String?) : Parcelable {
  override fun describeContents(): Int = 0

  /**
   * Writes one string, which may be null.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(accountName)
  }
}
