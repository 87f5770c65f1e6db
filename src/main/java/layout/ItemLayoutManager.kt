/*
 * Reads size, padding and children directly from a ViewGroup.
 */
package layout

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * Lays out the item views of one ViewGroup.
 */
class ItemLayoutManager(val group: ViewGroup) {
  val width: Int
    get() = group.width

  /**
   * Returns null when the index lies outside 0 until childCount.
   */
  fun getChildAtIndex(index: Int): View? = group.getChildAt(index)

  fun getPaddingLeft(): Int = group.paddingLeft

  fun getPaddingRight(): Int = group.paddingRight
}

/**
 * An item's layout params, with the insets that item decorations add around it.
 */
class ItemLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
  /**
   * Starts with all four insets at zero.
   */
  val decorInsets = Rect()
}
