// Stand-in for react-native-google-signin: its module and a view manager that makes plain Buttons.
package com.reactnativegooglesignin

import android.widget.Button
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class RNGoogleSigninModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName() = "RNGoogleSignin"
}

class RNGoogleSigninButtonViewManager : SimpleViewManager<Button>() {
  override fun getName() = "RNGoogleSigninButton"

  /**
   * The library shows a Google SignInButton, not a plain Button with fixed text.
   */
  override fun createViewInstance(context: ThemedReactContext) = Button(context).apply { text = "Sign in" }
}
