// Stand-in for Material's TextInputLayout: a layout with its end icon view.
package com.google.android.material.textfield

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

open class TextInputLayout(context: Context) : LinearLayout(context) {
  class EndCompoundLayout(@JvmField val endIconView: View)

  /**
   * Material uses a CheckableImageButton here.
   */
  @JvmField
  val endLayout = EndCompoundLayout(ImageButton(context))
}
