/*
 * A listener notification hook, a slot that pairs a listener with its lock, and a pending call
 * backed by a future.
 */
package rpc

import java.util.concurrent.CompletableFuture

interface TaskListener {
  fun notifyListener()
}

class ListenerSlot(@JvmField var listener: Any?) {
  @JvmField
  val lock = Any()
}

/**
 * A call waiting for its response; it ends once, with a result or an error.
 */
class PendingCall {
  val response = CompletableFuture<Any?>()

  /**
   * Returns false when the call has already ended.
   */
  fun trySetError(e: Exception): Boolean = response.completeExceptionally(e)
}
