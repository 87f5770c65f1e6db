/*
 * Robolectric checks of view helpers reached through DelegateHolder and DispatchTask: swipe
 * dismissal, RecyclerView child bounds, item animator queues, toolbar menu routing, the soft
 * keyboard, bottom-sheet settling, list auto-scroll, back press, several one-shot view tasks and
 * drawer edge peeking. All tests share one focused activity and its shadow InputMethodManager.
 * frame() moves the main looper clock so that posted and animation work runs in measured steps,
 * and show() makes a view the content view before it is used.
 */
package app

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.*
import androidx.customview.widget.ViewDragHelper
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.delegate.DelegateHolder
import app.task.DispatchTask
import autoscroll.AutoScroller
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import layout.*
import listeners.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import sheet.SettleRunnable
import toolbar.*

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
  private val inputMethods = shadowOf(activity.getSystemService(InputMethodManager::class.java))

  init {
    // Else self-reposting tasks spin idle() forever.
    ShadowChoreographer.setPaused(true)
  }

  // Moves the main looper clock forward by ms, 16 by default, and runs whatever falls due.
  private fun frame(ms: Long = 16) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  // Sets the view as the content view and lets one frame pass before it is used.
  private fun <T : View> show(view: T) = view.also { activity.setContentView(it); frame() }

  @Test
  fun swipeDismissShiftsViewFullWidthAndHidesIt() {
    // Without FLAG_SUPPORTS_RTL the platform resolves every view to left-to-right, so the rtl
    // cases need this flag.
    activity.applicationInfo.apply { flags = flags or ApplicationInfo.FLAG_SUPPORTS_RTL }
    // With d 0 in left-to-right, the 300 px view must move right by its full width. Either d 1 or
    // right-to-left flips the sign, and both together flip it back to 300.
    for ((direction, rtl, left) in listOf(Triple(0, 0, 300), Triple(1, 0, -300), Triple(0, 1, -300), Triple(1, 1, 300))) {
      val view = View(activity).apply { layout(0, 0, 300, 40); layoutDirection = rtl }
      assertTrue(DelegateHolder(SwipeDismissBehavior<View>().apply { d = direction }).perform(view))
      assertEquals(left to 0f, view.left to view.alpha)
    }
    val kept = View(activity).apply { layout(0, 0, 300, 40) }
    // With s overridden to return false, perform must return false and leave the view at left 0
    // and alpha 1.
    assertFalse(DelegateHolder(object : SwipeDismissBehavior<View>() { override fun s(view: View) = false }).perform(kept))
    assertEquals(0 to 1f, kept.left to kept.alpha)
  }

  @Test
  fun boundsIncludeInsetsMarginsAndPadding() {
    val group = RecyclerView(activity).apply { setPadding(16, 0, 24, 0); layout(0, 0, 1080, 500) }
    val child = View(activity)
    group.addView(child, ItemLayoutParams(160, 50).apply { leftMargin = 4; rightMargin = 6; decorInsets.set(8, 0, 10, 0) })
    child.layout(40, 0, 200, 50)
    val bounds: BoundsCheckCallback = DelegateHolder(ItemLayoutManager(group))
    // Child start is 40 minus inset 8 and margin 4, which gives 28. Child end is 200 plus 10 and
    // 6, which gives 216. The parent runs from padding 16 to 1080 minus 24, which is 1056.
    assertEquals(listOf(28, 216, 16, 1056, child), bounds.run { listOf(getChildStart(child), getChildEnd(child), getParentStart(), getParentEnd(), getChildAt(0)) })
  }

  @Test
  fun itemChangesQueueThenAnimateNextFrame() {
    val recyclerView = show(RecyclerView(activity))
    val pending = ItemAnimator().also { recyclerView.itemAnimator = it }.run { listOf(pendingMoves, pendingAdditions, pendingRemovals) }
    val (moved, added, removed, shifted) = List(4) { ItemHolder(View(activity)) }
    removed.removed = true
    // Applies one change, checks that the holder sits in the given queue (0 moves, 1 additions, 2
    // removals), then expects every queue to be empty after one frame.
    fun queues(holder: ItemHolder, queue: Int, change: DelegateHolder.() -> Unit) {
      DelegateHolder(recyclerView).change()
      assertEquals(listOf(holder), pending[queue])
      frame()
      assertTrue(pending.all { it.isEmpty() })
    }
    // Appearing at top 100 from top 0 counts as a move, so the view starts translated back by
    // -100.
    queues(moved, 0) { onAppeared(moved, HolderInfo(0, 0), HolderInfo(0, 100)); assertEquals(-100f, moved.itemView.translationY) }
    // The same pre and post position counts as an addition, which starts at alpha 0.
    queues(added, 1) { onAppeared(added, HolderInfo(5, 5), HolderInfo(5, 5)); assertEquals(0f, added.itemView.alpha) }
    // A removed holder's view must stay inside the RecyclerView while its removal is pending.
    queues(removed, 2) { onDisappeared(removed, HolderInfo(0, 0), HolderInfo(0, 50)); assertSame(recyclerView, removed.itemView.parent) }
    queues(shifted, 0) {
      onDisappeared(shifted, HolderInfo(0, 0), HolderInfo(10, 30))
      // A holder that is not removed but shifts counts as a move: it is laid out at 10,30 and
      // translated by -10,-30 back to its old place.
      assertEquals(listOf(10, 30, -10f, -30f), shifted.itemView.run { listOf(left, top, translationX, translationY) })
    }
  }

  @Test
  fun menuItemGoesToToolbarListenerSourceIsAdapter() {
    val item = Toolbar(activity).menu.add("Share")
    var clicked: Any? = null
    val controller = ToolbarController().apply { listener = android.widget.Toolbar.OnMenuItemClickListener { clicked = it; true } }
    // The listener returns true, yet onMenuItemSelected must return false, and the item must still
    // reach the controller's listener.
    assertFalse(DelegateHolder(MenuHost().apply { listener = ListenerWrapper(controller) }).onMenuItemSelected(null, item))
    assertSame(item, clicked)
    val adapter = SourceAdapter()
    assertSame(adapter, DelegateHolder(adapter).getSource())
  }

  @Test
  fun softInputShownAndHidden() {
    val field = show(EditText(activity))
    DelegateHolder(field).showSoftInput()
    // Showing the keyboard is checked after a frame, while hiding it is checked at once.
    frame()
    assertTrue(inputMethods.isSoftInputVisible)
    DelegateHolder(field).hideSoftInput()
    assertFalse(inputMethods.isSoftInputVisible)
  }

  @Test
  fun sheetSettlesToTargetStateOnceDragHelperStops() {
    val helper = ViewDragHelper().apply { setDragState(2) }
    val behavior = BottomSheetBehavior<View>().apply { viewDragHelper = helper; state = 2 }
    val settle = SettleRunnable(show(View(activity)), behavior, 4)
    settle.continueSettling(3)
    frame()
    // While the helper is still settling, the runnable stays posted and the state stays 2.
    assertEquals(true to 2, settle.posted to behavior.state)
    helper.setDragState(0)
    frame()
    // Once the helper is idle, the next frame applies target 3 and the runnable is no longer
    // posted.
    assertEquals(false to 3, settle.posted to behavior.state)
    settle.continueSettling(5)
    frame()
    // With the helper already idle, the new target 5 is not applied.
    assertEquals(3, behavior.state)
  }

  @Test
  fun autoScrollScrollsEachFrameUntilItMustStop() {
    val list = show(DropDownListView(activity).apply { adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, List(100) { "$it" }) })
    val scroller = AutoScroller(list).apply { animating = true; needsReset = true; scrollState.targetVelocity = 2f }
    val state = scroller.scrollState
    list.postOnAnimation(DispatchTask(8, scroller))
    frame()
    repeat(3) {
      val (top, before) = list.getChildAt(0).top to state.deltaTime
      frame()
      val value = state.valueAt(state.deltaTime)
      // Each frame, the first row's top must drop by the growth in deltaTime × 4v(1−v) × velocity
      // 2, truncated, where v is the value at the new time. For example, a growth of 16 with v =
      // 0.5 moves it 32 px.
      assertEquals(top - ((state.deltaTime - before) * 4 * value * (1 - value) * 2f).toInt(), list.getChildAt(0).top)
    }
    state.stopTime = state.deltaTime
    frame(600)
    val top = list.getChildAt(0).top
    frame()
    // 600 ms after stopTime the scroller must have stopped: it is no longer animating, and a
    // further frame leaves the list where it is.
    assertEquals(false to top, scroller.animating to list.getChildAt(0).top)
    scroller.apply { animating = true; needsReset = true; state.targetVelocity = 0f }
    DispatchTask(8, scroller).run()
    // With zero target velocity, a single direct run must stop the scroller.
    assertFalse(scroller.animating)
    val unstarted = DispatchTask(8, AutoScroller(list).apply { animating = true; scrollState.targetVelocity = 1f })
    // needsReset is left false here, and the run must fail with the start() message.
    assertEquals("Cannot compute scroll delta before calling start()", assertThrows(RuntimeException::class.java, unstarted::run).message)
  }

  @Test
  fun backPressFinishesActivityAndNullTargetThrows() {
    val component = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    DispatchTask(17, component).run()
    assertTrue(component.isFinishing)
    // A null target must throw NullPointerException, because superOnBackPressed asserts that its
    // argument is non-null.
    assertThrows(NullPointerException::class.java) { DispatchTask(17, null).run() }
  }

  @Test
  fun smallViewTasksTakeEffect() {
    var stateChanged = false
    val list = object : DropDownListView(activity) {
      override fun drawableStateChanged() = super.drawableStateChanged().also { stateChanged = true }
    }.apply { resolveHoverRunnable = Runnable {} }
    // The flag is reset after construction so that only a call made by the task counts.
    stateChanged = false
    DispatchTask(18, list).run()
    assertTrue(list.resolveHoverRunnable == null && stateChanged)
    val toolbar = Toolbar(activity).apply { menu.add("Share") }
    val search = SearchView.SearchAutoComplete(activity).apply { hasPendingShowSoftInputRequest = true }
    show(LinearLayout(activity).apply { addView(toolbar); addView(search) })
    DispatchTask(19, search).run()
    // DispatchTask 19 must show the keyboard and clear the pending request.
    assertTrue(inputMethods.isSoftInputVisible && !search.hasPendingShowSoftInputRequest)
    DispatchTask(20, toolbar).run()
    frame()
    assertTrue(toolbar.isOverflowMenuShowing)
    val helper = ViewDragHelper().apply { setDragState(2) }
    DispatchTask(22, helper).run()
    var clicks = 0
    DispatchTask(25, TextInputLayout(activity).apply { endLayout.endIconView.setOnClickListener { clicks++ } }).run()
    // DispatchTask 22 must move the helper from settling (2) to idle (0), and DispatchTask 25 must
    // click the end icon exactly once.
    assertEquals(0 to 1, helper.dragState to clicks)
  }

  @Test
  fun edgeDrawerPeeksUnlessLocked() {
    val drawers = DrawerLayout(activity).apply { layout(0, 0, 1000, 800) }
    val (left, right) = listOf(3, 5).map { View(activity).also { view -> drawers.addView(view, DrawerLayout.LayoutParams(it)) } }
    left.layout(-300, 0, 0, 800)
    right.layout(1000, 0, 1300, 800)
    val helper = ViewDragHelper().apply { edgeSize = 20 }
    fun peek(gravity: Int) = DispatchTask(23, DrawerLayout.ViewDragCallback(gravity, helper, drawers)).run()
    fun states() = listOf(left, right).map { it.left to (it.layoutParams as DrawerLayout.LayoutParams).isPeeking }
    peek(3)
    // Gravity 3 is LEFT and 5 is RIGHT. With edge size 20, the left drawer peeks from -300 to -280
    // while the right drawer stays at 1000.
    assertEquals(listOf(-280 to true, 1000 to false), states())
    peek(5)
    // Peeking the right edge moves that drawer to 1000 - 20 = 980 and returns the left drawer to
    // -300, no longer peeking.
    assertEquals(listOf(-300 to false, 980 to true), states())
    (left.layoutParams as DrawerLayout.LayoutParams).lockMode = 1
    peek(3)
    // Lock mode 1 on the left drawer must keep it from peeking.
    assertEquals(-300 to false, states()[0])
  }
}
