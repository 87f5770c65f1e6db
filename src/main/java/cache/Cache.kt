/*
 * Declares a size lookup for cached values and a cache entry that holds its value through a
 * ManagedRef.
 */
package cache

import refs.ManagedRef

interface SizeGetter {
  fun getSizeInBytes(value: Any?): Int
}

class CacheEntry(@JvmField val valueRef: ManagedRef)

open class CountingCache

open class CacheTracker
