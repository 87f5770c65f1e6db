// Stand-in for AndroidX ComponentActivity: an Activity whose fallback back press is the Activity's own.
package androidx.activity

import android.app.Activity

open class ComponentActivity : Activity() {
  @Suppress("DEPRECATION")
  private fun activityBackPressed() = super.onBackPressed()

  companion object {
    @JvmStatic
    fun superOnBackPressed(activity: ComponentActivity?) = activity!!.activityBackPressed()
  }
}
