/*
 * A plain dialog that also records an owner context, which code outside the constructor sets.
 */
package com.learn.replaceanalyticslibrary.visual.view

import android.app.Dialog
import android.content.Context

/**
 * The visual tracking dialog, shown over the context that owns it.
 */
class VisualDialog(context: Context) : Dialog(context) {
  var ownerContext: Context? = null
}
