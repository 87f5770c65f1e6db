/*
 * A callback that can sit in a CallbackQueue and is run through execute.
 */
package framecallbacks

import framequeue.QueuedCallback

interface FrameTask : QueuedCallback {
  fun execute()
}
