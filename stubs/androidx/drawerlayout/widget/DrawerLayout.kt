// Stand-in for AndroidX DrawerLayout: its drawers, their layout params and the edge drag callback.
package androidx.drawerlayout.widget

import android.content.Context
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.customview.widget.ViewDragHelper

open class DrawerLayout(context: Context) : ViewGroup(context) {
  fun findDrawerWithGravity(gravity: Int): View? {
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      // This stub compares the raw gravity, whereas AndroidX first resolves start and end against
      // the layout direction.
      if ((child.layoutParams as? LayoutParams)?.gravity == gravity) return child
    }
    return null
  }

  fun getDrawerLockMode(view: View): Int = (view.layoutParams as LayoutParams).lockMode

  /**
   * Moves the drawer out of sight behind its edge.
   */
  fun closeDrawer(view: View) {
    val lp = view.layoutParams as LayoutParams
    val left = if (lp.gravity == Gravity.LEFT) -view.width else width
    // The drawer moves at once, whereas AndroidX slides it closed through its drag helper.
    view.offsetLeftAndRight(left - view.left)
    lp.isPeeking = false
  }

  fun cancelChildViewTouch() {
    val now = SystemClock.uptimeMillis()
    val cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
    for (i in 0 until childCount) getChildAt(i).dispatchTouchEvent(cancel)
    cancel.recycle()
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

  /**
   * A drawer's layout params: its gravity, lock mode and whether it peeks.
   */
  class LayoutParams(@JvmField val gravity: Int) : MarginLayoutParams(MATCH_PARENT, MATCH_PARENT) {
    @JvmField
    var lockMode = LOCK_MODE_UNLOCKED

    @JvmField
    var isPeeking = false
  }

  /**
   * The drag callback of one edge of the layout.
   */
  class ViewDragCallback(
    @JvmField val absGravity: Int,
    @JvmField val dragger: ViewDragHelper,
    @JvmField val drawerLayout: DrawerLayout,
  )

  companion object {
    const val LOCK_MODE_UNLOCKED = 0
  }
}
