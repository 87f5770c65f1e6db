/*
 * Robolectric checks of the React Native glue. Each ModulePackage variant must answer exactly one
 * module name and create its matching view managers. Each ModuleInfoProvider variant must list the
 * expected module infos, and FragmentAnimation must push progress and closing into its
 * ScreenFragment frame by frame. ModulePackage.reactContext is static, so it is compared by
 * identity with this instance's own context.
 */
package app

import android.view.animation.Transformation
import app.animation.FragmentAnimation
import app.modules.ModuleInfoProvider
import app.modules.ModulePackage
import app.screens.ScreenFragment
import app.storage.NoBackupDirs
import com.dylanvann.fastimage.FastImageViewPackage
import com.facebook.react.DebugCorePackage
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModulesTest {
  private val application = RuntimeEnvironment.getApplication()
  private val context = ReactApplicationContext(application)

  @Test
  fun eachVariantAnswersOnlyTheModuleItsProviderNames() {
    // A name's index is its variant number, so variant 0 answers only NativeLog and variant 4 only
    // RNDatePicker.
    val names = listOf("NativeLog", "MmkvPlatformContext", "RNCWebViewModule", "RNGoogleSignin", "RNDatePicker")
    for ((variant, name) in names.withIndex()) {
      val modulePackage = ModulePackage(variant)
      (names - name + "Other").forEach { assertNull(modulePackage.getModule(it, context)) }
      assertEquals(setOf(name), modulePackage.reactModuleInfoProvider.reactModuleInfos.keys)
      assertEquals(name, modulePackage.getModule(name, context)!!.name)
      // Only variant 4 is expected to store this context in the static reactContext while building
      // its module.
      assertEquals(variant == 4, ModulePackage.reactContext === context)
    }
  }

  @Test
  fun viewManagersAndEagerModulesFollowTheVariant() {
    // An empty joined string means no view managers, as for variants 0, 1 and 5.
    val managers = (0..5).map { ModulePackage(it).createViewManagers(context).joinToString { m -> m.name } }
    assertEquals(listOf("", "", "RNCWebView", "RNGoogleSigninButton", "RNDatePicker", ""), managers)
    assertSame(context, ModulePackage.reactContext)
    assertEquals(listOf("RNDatePicker"), ModulePackage(4).createNativeModules(context).map { it.name })
  }

  @Test
  fun infoProviderVariantsGivePackagesMaps() {
    // Variants 2 and 3 must match the key sets that the FastImage and DebugCore packages' own
    // providers report.
    val infos = (0..7).map { ModuleInfoProvider(it).reactModuleInfos }
    assertEquals(listOf(setOf("NativeLog"), setOf("MmkvPlatformContext"), FastImageViewPackage.getReactModuleInfos().keys,
      DebugCorePackage().reactModuleInfoProvider.reactModuleInfos.keys, setOf("RNCWebViewModule"),
      setOf("RNGoogleSignin"), setOf("RNGestureHandlerModule"), setOf("RNSModule")), infos.map { it.keys })
    infos.forEach { it.forEach { (key, info) -> assertEquals(key, info.name()) } }
  }

  @Test
  fun animationReportsEachFrameClosingWhileNotResumed() {
    val fragment = ScreenFragment()
    // The first getTransformation call fixes the start time at 1000, so calls at 1050 and 1100
    // give normalized times 0.5 and 1 on this 100 ms animation.
    val animation = FragmentAnimation(fragment).apply { duration = 100; initialize(9, 9, 9, 9) }
    for ((time, resumed) in listOf(0L to false, 50L to true, 100L to false)) {
      fragment.isResumed = resumed
      animation.getTransformation(1000 + time, Transformation())
      // Closing must track the isResumed value current at each frame, for example false at 50 ms,
      // when the fragment is resumed.
      assertEquals(time / 100f to !resumed, fragment.progress to fragment.closing)
    }
  }

  @Test
  fun noBackupDirIsTheContextsNoBackupFolder() {
    assertEquals(application.dataDir.resolve("no_backup"), NoBackupDirs.getNoBackupDir(application))
  }
}
