/*
 * Returns native module metadata for one module group, chosen by the integer variant passed at
 * construction. Most branches describe one module by a literal name and fixed flags. Branches 2
 * and 3 reuse metadata already published by other packages, and branch 6 reads it from an
 * annotation. Any variant other than 0 to 6 falls back to the RNSModule entry.
 */
package app.modules

import com.dylanvann.fastimage.FastImageViewPackage
import com.facebook.react.DebugCorePackage
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.swmansion.gesturehandler.react.RNGestureHandlerModule

class ModuleInfoProvider(
  val variant: Int,
) : ReactModuleInfoProvider {
  override fun getReactModuleInfos(): Map<String, ReactModuleInfo> {
    return when (variant) {
      0 -> mapOf(
        "NativeLog" to
          ReactModuleInfo("NativeLog", "NativeLog", false, false, false, true),
      )
      1 -> hashMapOf(
        "MmkvPlatformContext" to ReactModuleInfo("MmkvPlatformContext", "MmkvPlatformContext", false, false, true, false, true),
      )
      2 -> FastImageViewPackage.getReactModuleInfos()
      3 -> DebugCorePackage().reactModuleInfoProvider.reactModuleInfos
      4 -> hashMapOf(
        "RNCWebViewModule" to ReactModuleInfo("RNCWebViewModule", "RNCWebViewModule", false, false, true, false, true),
      )
      5 -> hashMapOf(
        "RNGoogleSignin" to ReactModuleInfo("RNGoogleSignin", "RNGoogleSignin", false, false, true, false, true),
      )
      6 -> {
        // Reads the module's ReactModule annotation by reflection; the !! throws a
        // NullPointerException if the class lacks it, and the last argument is set to true
        // whatever the annotation says.
        val rnGestureHandlerModule =
          RNGestureHandlerModule::class.java.getAnnotation(ReactModule::class.java)!!
        mapOf(
          "RNGestureHandlerModule" to
          (ReactModuleInfo(
            rnGestureHandlerModule.name,
            RNGestureHandlerModule::class.java.name,
            rnGestureHandlerModule.canOverrideExistingModule,
            rnGestureHandlerModule.needsEagerInit,
            rnGestureHandlerModule.isCxxModule,
            true,
          )),
        )
      }
      else -> hashMapOf(
        "RNSModule" to (ReactModuleInfo("RNSModule", "RNSModule", false, false, true, false, true)),
      )
    }
  }
}
