// Stand-in for react-native-gesture-handler's module: only its @ReactModule annotation is read.
package com.swmansion.gesturehandler.react

import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = "RNGestureHandlerModule")
class RNGestureHandlerModule
