// Stand-in for AndroidX RecyclerView: a ViewGroup with its item animator, scrap and animation runner.
package androidx.recyclerview.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup

open class RecyclerView(context: Context) : ViewGroup(context) {
  open class ViewHolder(@JvmField val itemView: View)

  abstract class ItemAnimator {
    abstract fun runPendingAnimations()
  }

  class Recycler {
    @JvmField
    val scrap = ArrayList<ViewHolder>()

    fun unscrapView(holder: ViewHolder) {
      scrap.remove(holder)
    }
  }

  @JvmField
  var itemAnimator: ItemAnimator? = null

  @JvmField
  val recycler = Recycler()

  private var animationsPosted = false

  private val animationRunner = Runnable {
    animationsPosted = false
    itemAnimator?.runPendingAnimations()
  }

  /**
   * Posts the item animator's pending animations, once per frame.
   */
  fun postAnimationRunner() {
    // Unlike RecyclerView, this posts without checking that the view is attached.
    if (!animationsPosted) {
      animationsPosted = true
      postOnAnimation(animationRunner)
    }
  }

  /**
   * Adds the holder's view back as a child while it animates.
   */
  fun addAnimatingView(holder: ViewHolder) {
    if (holder.itemView.parent == null) addView(holder.itemView)
  }

  /**
   * Lays out nothing, unlike RecyclerView.
   */
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}
