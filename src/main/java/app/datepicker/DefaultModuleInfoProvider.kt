/*
 * Describes the date picker's native module to React Native under a single name.
 */
package app.datepicker

import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * Module info of the date picker package: the one name ModulePackage.getModule answers for it.
 */
class DefaultModuleInfoProvider : ReactModuleInfoProvider {
  /**
   * Builds a new map on every call, keyed by the same name the ReactModuleInfo carries.
   */
  override fun getReactModuleInfos(): Map<String, ReactModuleInfo> = hashMapOf(
    "RNDatePicker" to ReactModuleInfo("RNDatePicker", "RNDatePicker", false, false, true, false, true),
  )
}
