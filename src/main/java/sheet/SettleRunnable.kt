/*
 * Retargets a bottom-sheet settle and posts its frame task on the view at most once.
 */
package sheet

import android.view.View
import app.task.DispatchTask

/**
 * Settles a bottom sheet's view towards the target state, one animation frame at a time.
 */
class SettleRunnable(val view: View, val behavior: Any, var targetState: Int) {
  var posted = false

  fun continueSettling(state: Int) {
    targetState = state
    // While posted is true, further calls only change targetState.
    if (!posted) {
      view.postOnAnimation(DispatchTask(5, this))
      posted = true
    }
  }
}
