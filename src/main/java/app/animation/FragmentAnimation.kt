/*
 * Forwards each animation frame's interpolated progress to a screen fragment, flagging frames that
 * run while it is not resumed.
 */
package app.animation

import android.view.animation.Animation
import android.view.animation.Transformation
import app.screens.ScreenFragment

class FragmentAnimation(
  val fragment: ScreenFragment,
): Animation() {
  override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
    super.applyTransformation(interpolatedTime, t)
    fragment.onAnimationProgress(interpolatedTime, !fragment.isResumed)
  }
}
