// Stand-in for AndroidX Biometric's icon helper: starts an animated icon.
package androidx.biometric

import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable

object C_2 {
  @JvmStatic
  fun a(drawable: Drawable) {
    if (drawable is AnimatedVectorDrawable) drawable.start()
  }
}
