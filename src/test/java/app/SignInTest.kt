/*
 * Robolectric checks of the sign-in path. One test puts a local Binder behind AuthService to read
 * the raw transaction that DelegateHolder sends for a request or for none. The other posts a
 * SignInLauncher through DispatchTask and idles the main looper. It then inspects the dialog
 * fragment that appears, its WebView's URL and its window flags.
 */
package app

import android.app.Activity
import android.os.Binder
import android.os.Handler
import android.os.IBinder.FLAG_ONEWAY
import android.os.Looper
import android.os.Parcel
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.webkit.WebView
import app.delegate.DelegateHolder
import app.task.DispatchTask
import auth.AuthRequest
import authclient.AuthClient
import authclient.AuthService
import callbacks.ResultCallback
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signin.SignInConfiguration
import signinbutton.SignInLauncher
import signinview.SignInWebViewDialogFragment
import tasks.ResultSource

@RunWith(RobolectricTestRunner::class)
class SignInTest {
  @Test
  fun requestIsSentOneWayBehindInterfaceToken() {
    for (request in listOf(AuthRequest("me"), null)) {
      val calls = mutableListOf<Any?>()
      val service = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
          // enforceInterface throws unless the parcel starts with the named interface token, and
          // the fields are then read in the order the sender must write them.
          data.enforceInterface("authclient.IAuthService")
          // addAll returns true, which tells the Binder the transaction was handled.
          return calls.addAll(listOf(code, flags, data.readInt(), data.readString()))
        }
      }
      val source = ResultSource()
      DelegateHolder(request).accept(AuthClient(AuthService(service)), source)
      // A request is expected to write 1 and then its account name, while no request writes 0, and
      // the string read after it is null.
      assertEquals(listOf(1, FLAG_ONEWAY, if (request == null) 0 else 1, request?.accountName), calls)
      assertNull(source.task.getNow(source))
    }
  }

  @Test
  fun signInDialogLoadsAuthorizeUrl() {
    val url = "https://appleid.apple.com/auth/authorize?client_id=app&redirect_uri=a%3Ab" +
      "&response_type=code&scope=name&response_mode=form_post&state=s"
    for ((nonce, fullScreen) in listOf("n" to true, " " to false)) {
      // Each case gets a freshly set-up activity, so its fragment manager holds only that case's
      // dialog.
      val manager = Robolectric.buildActivity(Activity::class.java).setup().get().fragmentManager
      val callback = object : ResultCallback {}
      val configuration = SignInConfiguration("app", "a:b", "code", "name", "s", nonce, fullScreen)
      Handler(Looper.getMainLooper()).post(DispatchTask(12, SignInLauncher(configuration, callback, manager)))
      // idle runs the posted DispatchTask, which must have shown the dialog fragment by the time
      // the lookup below runs.
      shadowOf(Looper.getMainLooper()).idle()
      val fragment =
        manager.findFragmentByTag("SignInWithAppleButton-\$id-SignInWebViewDialogFragment") as SignInWebViewDialogFragment
      val window = fragment.dialog.window!!
      val webView = window.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
      // The case with nonce "n" expects &nonce=n appended, and the blank-nonce case expects the
      // URL without it.
      assertEquals(if (fullScreen) "$url&nonce=n" else url, shadowOf(webView).lastLoadedUrl)
      // The full-screen window flag must match the configuration, and the fragment must keep the
      // very callback passed in.
      assertEquals(fullScreen to callback, (window.attributes.flags and FLAG_FULLSCREEN != 0) to fragment.callback)
    }
  }
}
