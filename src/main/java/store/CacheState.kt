/*
 * Versioned cache states; EmptyState exists only once, with version 0, because its constructor is
 * private.
 */
package store

open class CacheState(val version: Int)

class DataState(version: Int) : CacheState(version)

class FailedState(version: Int) : CacheState(version)

class ClosedState(version: Int) : CacheState(version)

class EmptyState private constructor() : CacheState(0) {
  companion object {
    @JvmField
    val INSTANCE = EmptyState()
  }
}
