/*
 * Orders property plugins by ascending priority; equal priorities compare as 0, so a stable sort
 * keeps their order.
 */
package order

import plugin.PropertyPlugin

/**
 * Kind 1 orders plugins by priority, lowest first, so a higher priority merges last and wins.
 */
class PluginComparator(val kind: Int) : Comparator<PropertyPlugin> {
  override fun compare(first: PropertyPlugin, second: PropertyPlugin): Int = first.priority.compareTo(second.priority)
}
