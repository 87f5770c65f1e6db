/*
 * Bundles a context, an active flag that other threads read through volatile, a main-thread
 * handler and one reusable DispatchTask bound to this poller.
 */
package connectivity

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.task.DispatchTask

/**
 * Asks for a connectivity check every 10 s while active.
 */
class ConnectivityPoller(val context: Context) {
  @Volatile
  var active = false
  val handler = Handler(Looper.getMainLooper())
  val pollRunnable = DispatchTask(26, this)
}
