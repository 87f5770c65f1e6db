/*
 * Closes its held value, if Closeable, only once, when the reference itself first closes.
 */
package refs

import java.io.Closeable

/**
 * A reference to a value that is closed when the reference is.
 */
class ManagedRef(private var value: Any?) : Closeable {
  private var closed = false

  @Synchronized
  fun get(): Any? = value

  override fun close() {
    val old: Any?
    synchronized(this) {
      if (closed) return
      closed = true
      old = value
      // The value is nulled under the lock and closed after the lock is released, so get returns
      // null from then on without waiting for the inner close.
      value = null
    }
    (old as? Closeable)?.close()
  }

  companion object {
    @JvmStatic
    fun isValid(ref: ManagedRef?): Boolean = ref != null && synchronized(ref) { !ref.closed }

    @JvmStatic
    fun closeQuietly(ref: ManagedRef?) {
      try {
        ref?.close()
      } catch (ignored: Exception) {
      }
    }
  }
}
