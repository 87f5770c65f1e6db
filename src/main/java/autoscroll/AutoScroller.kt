/*
 * Decides whether a drop-down list can keep auto-scrolling and turns elapsed time into a ramp
 * factor; both read the shared ScrollState.
 */
package autoscroll

import androidx.appcompat.widget.DropDownListView

/**
 * Scrolls a drop-down list while a touch rests near its edge.
 */
class AutoScroller(val listView: DropDownListView) {
  val targetView: DropDownListView = listView
  val scrollState = ScrollState()
  var animating = false
  var needsReset = false
  var needsCancel = false

  /**
   * True while a velocity is set and the list can still scroll that way.
   */
  fun shouldAnimate(): Boolean {
    val velocity = scrollState.targetVelocity
    return velocity != 0f && listView.canScrollList(if (velocity > 0) 1 else -1)
  }

  class ScrollState {
    var startTime = Long.MIN_VALUE
    /**
     * A negative stop time means no stop yet, which keeps valueAt on the ramp-up branch.
     */
    var stopTime = -1L
    var deltaTime = 0L
    var stopValue = 0f
    var rampUpDuration = 500
    var rampDownDuration = 500
    var targetVelocity = 0f

    /**
     * 0 before the start, rising to 0.5 over the ramp-up until a stop is reached, then from
     * 1 - stopValue to 1 over the ramp-down.
     */
    fun valueAt(time: Long): Float = when {
      time < startTime -> 0f
      // With a ramp-up of 500, a time 250 ms after the start gives 0.5 × 0.5 = 0.25; with
      // stopValue 0.4, a time 250 ms after the stop gives 0.6 + 0.4 × 0.5 = 0.8.
      stopTime < 0 || time < stopTime -> 0.5f * ((time - startTime) / rampUpDuration.toFloat()).coerceIn(0f, 1f)
      else -> 1 - stopValue + stopValue * ((time - stopTime) / rampDownDuration.toFloat()).coerceIn(0f, 1f)
    }
  }
}
