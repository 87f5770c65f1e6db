// Stand-in for react-native-webview: its module and a view manager that makes plain WebViews.
package com.reactnativecommunity.webview

import android.webkit.WebView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class RNCWebViewModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName() = "RNCWebViewModule"
}

class RNCWebViewManager : SimpleViewManager<WebView>() {
  override fun getName() = "RNCWebView"

  /**
   * The library makes its own configured web view, not a plain WebView.
   */
  override fun createViewInstance(context: ThemedReactContext) = WebView(context)
}
