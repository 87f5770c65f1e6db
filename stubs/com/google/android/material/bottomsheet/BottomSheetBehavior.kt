// Stand-in for Material's BottomSheetBehavior: its drag helper and state.
package com.google.android.material.bottomsheet

import android.view.View
import androidx.customview.widget.ViewDragHelper

open class BottomSheetBehavior<V : View> {
  @JvmField
  var viewDragHelper: ViewDragHelper? = null

  @JvmField
  var state = STATE_COLLAPSED

  fun setStateInternal(state: Int) {
    // Unlike Material, no callbacks are told of the change.
    this.state = state
  }

  companion object {
    const val STATE_SETTLING = 2
    const val STATE_COLLAPSED = 4
  }
}
