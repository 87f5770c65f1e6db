/*
 * Writes info lines to Android's log, and stack traces under the fixed tag SA.
 */
package log

import android.util.Log

object Logger {
  fun info(tag: String, message: String) {
    Log.i(tag, message)
  }

  fun printStackTrace(e: Throwable) {
    Log.e("SA", Log.getStackTraceString(e))
  }
}
