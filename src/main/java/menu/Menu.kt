/*
 * An empty menu type, and the callback for item selection and for menu mode changes.
 */
package menu

import android.view.MenuItem

class MenuBuilder

interface MenuCallback {
  fun onMenuItemSelected(menu: MenuBuilder?, item: MenuItem?): Boolean

  fun onMenuModeChange(menu: MenuBuilder?)
}
