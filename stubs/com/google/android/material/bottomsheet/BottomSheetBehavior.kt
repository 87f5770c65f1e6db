// Stand-in for Material's BottomSheetBehavior: its drag helper and state.
package com.google.android.material.bottomsheet

import android.view.View
import androidx.customview.widget.ViewDragHelper

open class BottomSheetBehavior<V : View> {
  @JvmField
  var O: ViewDragHelper? = null

  @JvmField
  var N = 4

  fun H(state: Int) {
    N = state
  }
}
