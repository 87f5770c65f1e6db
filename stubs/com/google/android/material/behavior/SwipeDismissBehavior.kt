// Stand-in for Material's SwipeDismissBehavior: whether a view may be dismissed, and the swipe direction.
package com.google.android.material.behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
  @JvmField
  var d = 2

  open fun s(view: View): Boolean = true
}
