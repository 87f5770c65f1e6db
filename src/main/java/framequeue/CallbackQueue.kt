/*
 * Holds two callback lists and a lock object; running and pending are typed Any, so readers must
 * cast them back to a list.
 */
package framequeue

interface QueuedCallback

/**
 * Callbacks wait in pending until a frame swaps them into running.
 */
class CallbackQueue {
  @JvmField
  val lock = Any()

  @JvmField
  var running: Any = ArrayList<QueuedCallback>()

  @JvmField
  var pending: Any = ArrayList<QueuedCallback>()
}
