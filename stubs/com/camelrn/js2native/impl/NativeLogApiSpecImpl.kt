// Stand-in for the js2native library's NativeLog module: a React module under that name.
package com.camelrn.js2native.impl

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class NativeLogApiSpecImpl(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName() = "NativeLog"
}
