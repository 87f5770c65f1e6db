/*
 * Applies a command to a given view and reports the outcome as a Boolean.
 */
package accessibility

import android.view.View

interface ViewCommand {
  fun perform(view: View): Boolean
}
