/*
 * A property source with a priority and three filter sets, all starting empty, and subclasses
 * supply the values through getProperties.
 */
package plugin

import event.TrackEventType

/**
 * Adds properties to the events it matches; the SDK's caller registers its own plugins.
 */
abstract class PropertyPlugin(val priority: Int = 0) {
  val eventTypes: MutableSet<TrackEventType> = HashSet()
  val eventNames: MutableSet<String> = HashSet()
  val propertyKeys: MutableSet<String> = HashSet()

  abstract fun getProperties(): Map<String, Any?>?
}
