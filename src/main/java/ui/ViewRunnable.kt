/*
 * A runnable that acts on one view according to kind; any kind other than 1 does nothing.
 */
package ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Kind 1 shows the soft input for the view.
 */
class ViewRunnable(val kind: Int, val view: View) : Runnable {
  override fun run() {
    if (kind == 1) {
      (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
    }
  }
}
