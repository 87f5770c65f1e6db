// Stand-in for AppCompat's SearchView: its text field with the pending soft-keyboard flag.
package androidx.appcompat.widget

import android.content.Context
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout

/**
 * This stub has no children, whereas AppCompat's SearchView inflates its query field.
 */
open class SearchView(context: Context) : LinearLayout(context) {
  class SearchAutoComplete(context: Context) : AutoCompleteTextView(context) {
    @JvmField
    var hasPendingShowSoftInputRequest = false
  }
}
