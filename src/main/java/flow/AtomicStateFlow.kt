/*
 * Keeps a single state value that is updated atomically through one reflective field updater
 * shared by all instances.
 */
package flow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

object NullMarker {
  @JvmField
  val NULL = Any()
}

/**
 * Holds one state, null stored as NullMarker.NULL, changed only by compare-and-set.
 */
class AtomicStateFlow(initial: Any?) {
  @Volatile
  @JvmField
  var state: Any? = initial ?: NullMarker.NULL

  fun compareAndSet(expect: Any?, update: Any?): Boolean = STATE_UPDATER.compareAndSet(this, expect, update)

  companion object {
    @JvmField
    val STATE_UPDATER: AtomicReferenceFieldUpdater<AtomicStateFlow, Any> =
      AtomicReferenceFieldUpdater.newUpdater(AtomicStateFlow::class.java, Any::class.java, "state")
  }
}
