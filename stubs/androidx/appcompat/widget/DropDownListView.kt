// Stand-in for AppCompat's DropDownListView: a ListView with its hover runnable.
package androidx.appcompat.widget

import android.content.Context
import android.widget.ListView

/**
 * This stub takes only a context, whereas AppCompat's constructor also takes a hijack-focus flag.
 */
open class DropDownListView(context: Context) : ListView(context) {
  @JvmField
  var resolveHoverRunnable: Runnable? = null

  public override fun drawableStateChanged() {
    super.drawableStateChanged()
  }
}
