/*
 * Lists the root views of windows through the platform's window manager global.
 */
package views

import android.view.View
import android.view.WindowManagerGlobal

object WindowViews {
  /**
   * The root views of all windows now shown.
   */
  fun rootViews(): List<View> = WindowManagerGlobal.getInstance().windowViews
}
