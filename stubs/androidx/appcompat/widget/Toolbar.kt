// Stand-in for AppCompat's Toolbar, on the platform Toolbar: u() shows the overflow menu.
package androidx.appcompat.widget

import android.content.Context

open class Toolbar(context: Context) : android.widget.Toolbar(context) {
  fun u(): Boolean = showOverflowMenu()
}
