/*
 * Builds its dialog from the fragment arguments: a web view that loads the attempt's URL, using a
 * full-screen theme when asked.
 */
package signinview

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.webkit.WebView
import callbacks.ResultCallback
import signin.AuthenticationAttempt

/**
 * Shows the sign-in page of an authentication attempt in a web view, full screen when asked.
 */
class SignInWebViewDialogFragment : DialogFragment() {
  var callback: ResultCallback? = null

  @Suppress("DEPRECATION")
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // The arguments must be set before the dialog is created; a missing attempt throws here.
    val attempt = arguments.getParcelable<AuthenticationAttempt>("authenticationAttempt")!!
    // A missing flag reads as false, and theme 0 gives the default dialog theme.
    val theme = if (arguments.getBoolean("fullScreen")) android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen else 0
    val webView = WebView(activity)
    webView.loadUrl(attempt.authenticationUri)
    return Dialog(activity, theme).apply { setContentView(webView) }
  }
}
