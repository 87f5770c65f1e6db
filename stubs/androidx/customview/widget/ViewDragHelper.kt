// Stand-in for AndroidX ViewDragHelper: its drag state, edge size and settling of a view.
package androidx.customview.widget

import android.view.View

open class ViewDragHelper {
  @JvmField
  var dragState = STATE_IDLE

  @JvmField
  var edgeSize = 0

  /**
   * True while the captured view is still settling.
   */
  fun continueSettling(): Boolean = dragState == STATE_SETTLING

  fun setDragState(state: Int) {
    dragState = state
  }

  /**
   * Moves the view to the given position and settles there.
   */
  fun smoothSlideViewTo(view: View, left: Int, top: Int): Boolean {
    // The view jumps at once, whereas AndroidX scrolls it there over later continueSettling calls.
    view.offsetLeftAndRight(left - view.left)
    view.offsetTopAndBottom(top - view.top)
    setDragState(STATE_SETTLING)
    return true
  }

  companion object {
    const val STATE_IDLE = 0
    const val STATE_SETTLING = 2
  }
}
