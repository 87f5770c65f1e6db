// Stand-in for react-native-fast-image's package: its module-info map.
package com.dylanvann.fastimage

import com.facebook.react.module.model.ReactModuleInfo

class FastImageViewPackage {
  companion object {
    @JvmStatic
    fun getReactModuleInfos(): Map<String, ReactModuleInfo> = hashMapOf(
      "FastImageView" to ReactModuleInfo("FastImageView", "FastImageView", false, false, false, false, false),
    )
  }
}
