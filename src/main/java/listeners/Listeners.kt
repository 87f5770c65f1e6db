/*
 * A wrapper that keeps an owner object, and an empty Source implementation.
 */
package listeners

import source.Source

class ListenerWrapper(@JvmField val owner: Any?)

class SourceAdapter : Source
