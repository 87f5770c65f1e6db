/*
 * Weak-reference events carry an action, and the loop owns their reference queue and a volatile
 * stop flag.
 */
package dispatch

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/**
 * An event put on its loop's queue by enqueue().
 */
class LoopEvent(referent: Any?, queue: ReferenceQueue<Any>, val action: Runnable) : WeakReference<Any>(referent, queue)

class EventLoop {
  @Volatile
  @JvmField
  var stopped = false

  @JvmField
  val queue = ReferenceQueue<Any>()

  /**
   * Runs the action on the caller's thread.
   */
  fun dispatch(event: LoopEvent) {
    event.action.run()
  }
}
