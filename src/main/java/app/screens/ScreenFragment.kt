/*
 * Keeps only the latest reported transition progress and direction; outside code can set isResumed
 * but not the other two.
 */
package app.screens

/**
 * A screen whose transition animation reports its progress here.
 */
open class ScreenFragment {
  var isResumed = false
  var progress = 0f
    private set
  var closing = false
    private set

  fun onAnimationProgress(progress: Float, closing: Boolean) {
    this.progress = progress
    this.closing = closing
  }
}
