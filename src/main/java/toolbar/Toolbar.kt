/*
 * Holds menu click listeners and forwards a toolbar item click to one of them.
 */
package toolbar

import android.view.MenuItem
import android.widget.Toolbar

/**
 * Holds the listener that the menu's item clicks go to.
 */
class MenuHost {
  @JvmField
  var listener: Any? = null
}

class ToolbarController {
  @JvmField
  var listener: Toolbar.OnMenuItemClickListener? = null

  companion object {
    @JvmStatic
    fun onMenuItemClick(controller: ToolbarController, item: MenuItem?): Boolean =
      controller.listener?.onMenuItemClick(item) ?: false
  }
}
