/*
 * Serves native modules and view managers for one group selected by the variant, and
 * getReactModuleInfoProvider supplies matching metadata for it. getModule builds a module only
 * when the requested name matches the variant's single module, and returns null otherwise. Date
 * picker paths also store the context in a shared companion field that each such call overwrites.
 */
package app.modules

import android.util.Log
import app.datepicker.DefaultModuleInfoProvider
import com.camelrn.js2native.impl.NativeLogApiSpecImpl
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.uimanager.ViewManager
import com.henninghall.date_picker.DatePickerManager
import com.henninghall.date_picker.DatePickerModule
import com.mrousavy.mmkv.MmkvPlatformContextModule
import com.reactnativecommunity.webview.RNCWebViewManager
import com.reactnativecommunity.webview.RNCWebViewModule
import com.reactnativegooglesignin.RNGoogleSigninButtonViewManager
import com.reactnativegooglesignin.RNGoogleSigninModule

class ModulePackage(
  val variant: Int,
): TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    when (variant) {
      0 -> if (name == "NativeLog") {
        Log.i("Swim", "[getModule] name=$name")
        NativeLogApiSpecImpl(reactContext)
      } else null
      1 -> if (name == "MmkvPlatformContext") MmkvPlatformContextModule(reactContext) else null
      2 -> if (name == "RNCWebViewModule") RNCWebViewModule(reactContext) else null
      3 -> if (name == "RNGoogleSignin") RNGoogleSigninModule(reactContext) else null
      else -> {
        if (name == "RNDatePicker") {
          // Stored for variants 4 and up, replacing any context from an earlier call.
          Companion.reactContext = reactContext
          DatePickerModule(reactContext)
        } else null
      }
    }

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    when (variant) {
      // Variant 4 skips the name lookup and builds the date picker module eagerly, although
      // getModule also serves RNDatePicker for every variant from 4 up.
      4 -> listOf(DatePickerModule(reactContext))
      else -> super.createNativeModules(reactContext)
    }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    when (variant) {
      2 -> listOf(RNCWebViewManager())
      3 -> listOf(RNGoogleSigninButtonViewManager())
      4 -> {
        Companion.reactContext = reactContext
        listOf(DatePickerManager())
      }
      else -> super.createViewManagers(reactContext)
    }

  /**
   * Provider indices differ from package variants: variant 2 needs provider 4 (RNCWebViewModule)
   * and variant 3 needs provider 5 (RNGoogleSignin), so each name getModule accepts is described.
   */
  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return when (variant) {
      0 -> ModuleInfoProvider(0)
      1 -> ModuleInfoProvider(1)
      2 -> ModuleInfoProvider(4)
      3 -> ModuleInfoProvider(5)
      else -> DefaultModuleInfoProvider()
    }
  }

  companion object {
    // Last context handed to the date picker package.
    var reactContext: ReactApplicationContext? = null
  }
}
