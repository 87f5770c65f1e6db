/*
 * Holds a shared value and declares the callback that is told when a shared reference leaks.
 */
package leak

class SharedRef(private val value: Any?) {
  fun get(): Any? = value
}

/**
 * Told of a shared reference that was finalized without being closed.
 */
interface LeakReporter {
  fun reportLeak(reference: SharedRef, e: Throwable?)

  fun c()
}
