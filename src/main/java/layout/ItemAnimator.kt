/*
 * Animates item moves from a shifted-back start: animateMove offsets a view to where it was and
 * queues it, and runPendingAnimations starts fades and slides for everything queued, then empties
 * the lists.
 */
package layout

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  @JvmField
  var recyclable = true

  @JvmField
  var removed = false

  fun setRecyclable(recyclable: Boolean) {
    this.recyclable = recyclable
  }

  fun isRemoved(): Boolean = removed
}

class HolderInfo(val left: Int, val top: Int)

/**
 * Queues item moves, additions and removals, and animates them together when the RecyclerView
 * runs the pending animations.
 */
class ItemAnimator : RecyclerView.ItemAnimator() {
  val pendingAdditions = ArrayList<ItemHolder>()
  val pendingRemovals = ArrayList<ItemHolder>()
  val pendingMoves = ArrayList<ItemHolder>()

  /**
   * Translates the view back to where it was, so the move home can be animated; false when it
   * does not move.
   */
  fun animateMove(holder: ItemHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
    val view = holder.itemView
    // Subtracts any translation already applied, so a view caught mid-move still starts from the
    // right place: moving from 0 to 100 with translationX 20 gives deltaX 80.
    val deltaX = toX - fromX - view.translationX.toInt()
    val deltaY = toY - fromY - view.translationY.toInt()
    // Stops the view's running animation before the new offset is applied.
    resetAnimation(holder)
    if (deltaX == 0 && deltaY == 0) {
      return false
    }
    // Negated, so the view draws at its old place until runPendingAnimations slides it to zero.
    view.translationX = -deltaX.toFloat()
    view.translationY = -deltaY.toFloat()
    pendingMoves.add(holder)
    return true
  }

  fun resetAnimation(holder: ItemHolder) {
    holder.itemView.animate().cancel()
  }

  override fun runPendingAnimations() {
    for (holder in pendingRemovals) holder.itemView.animate().alpha(0f)
    for (holder in pendingMoves) holder.itemView.animate().translationX(0f).translationY(0f)
    for (holder in pendingAdditions) holder.itemView.animate().alpha(1f)
    // Cleared after the animations start, so the next pass holds only newly queued holders.
    pendingRemovals.clear()
    pendingMoves.clear()
    pendingAdditions.clear()
  }
}
