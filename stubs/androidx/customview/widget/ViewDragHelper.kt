// Stand-in for AndroidX ViewDragHelper: its drag state, edge size and settling of a view.
package androidx.customview.widget

import android.view.View

open class ViewDragHelper {
  @JvmField
  var dragState = 0

  @JvmField
  var o = 0

  /**
   * True while the captured view is still settling.
   */
  fun g(): Boolean = dragState == 2

  fun p(state: Int) {
    dragState = state
  }

  /**
   * Moves the view to the given position and settles there.
   */
  fun s(view: View, left: Int, top: Int): Boolean {
    view.offsetLeftAndRight(left - view.left)
    view.offsetTopAndBottom(top - view.top)
    p(2)
    return true
  }
}
