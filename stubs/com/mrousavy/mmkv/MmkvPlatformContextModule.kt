// Stand-in for react-native-mmkv's platform context module: a React module under that name.
package com.mrousavy.mmkv

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class MmkvPlatformContextModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName() = "MmkvPlatformContext"
}
