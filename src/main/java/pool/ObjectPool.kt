/*
 * A pool that only records its maximum size.
 */
package pool

class ObjectPool(val maxSize: Int)
