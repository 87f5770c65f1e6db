/*
 * Holds sign-in settings, and a parcelable attempt with its page URL, redirect and state.
 */
package signin

import android.os.Parcel
import android.os.Parcelable

class SignInConfiguration(
  val clientId: String,
  val redirectUri: String,
  val responseType: String,
  val scope: String,
  val state: String,
  val nonce: String?,
  val fullScreen: Boolean,
)

/**
 * One sign-in: the URL the dialog loads, and the redirect and state its answer must match.
 */
class AuthenticationAttempt(val authenticationUri: String, val redirectUri: String, val state: String) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The three strings are written in field order, so a reader must read them back in the same
    // order.
    dest.writeString(authenticationUri)
    dest.writeString(redirectUri)
    dest.writeString(state)
  }
}
