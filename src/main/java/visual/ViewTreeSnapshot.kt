/*
 * Walks a view tree depth first and records every view in the three maps passed in, not in its own
 * fields.
 */
package visual

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

/**
 * The views of the shown windows, by id, by path and by the view itself.
 */
class ViewTreeSnapshot {
  var nodesByPath = HashMap<Any, Any>()
  var nodesByOwner = HashMap<Any, Any>()
  var nodesById = SparseArray<Any>()

  fun traverse(view: View, byId: SparseArray<Any>, byPath: HashMap<Any, Any>, byOwner: HashMap<Any, Any>) {
    // The root path is its class name with index 0, so a FrameLayout root gets /FrameLayout[0].
    traverse(view, "/" + view.javaClass.simpleName + "[0]", byId, byPath, byOwner)
  }

  private fun traverse(view: View, path: String, byId: SparseArray<Any>, byPath: HashMap<Any, Any>, byOwner: HashMap<Any, Any>) {
    if (view.id != View.NO_ID) {
      // A later view with the same id replaces an earlier one.
      byId.put(view.id, view)
    }
    byPath[path] = view
    byOwner[view] = view
    if (view is ViewGroup) {
      for (i in 0 until view.childCount) {
        val child = view.getChildAt(i)
        // The index is the child's position among all siblings, so a TextView that is second under
        // its parent becomes .../TextView[1].
        traverse(child, path + "/" + child.javaClass.simpleName + "[" + i + "]", byId, byPath, byOwner)
      }
    }
  }
}
