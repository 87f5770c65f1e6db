/*
 * Supplies the parent's and children's edges along one axis; getChildAt may return null for an
 * index.
 */
package layout

import android.view.View

/**
 * Tells where the parent's bounds and each child's bounds lie along the layout axis.
 */
interface BoundsCheckCallback {
  fun getChildAt(index: Int): View?

  fun getParentStart(): Int

  fun getParentEnd(): Int

  fun getChildStart(view: View): Int

  fun getChildEnd(view: View): Int
}
