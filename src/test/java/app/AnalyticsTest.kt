/*
 * Robolectric tests that drive DelegateHolder and DispatchTask and check plugin property merging
 * and filtering, property validation, the visual dialog, the popup failure toast, web bridge
 * alerts and the view tree snapshot across windows.
 */
package app

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import app.delegate.DelegateHolder
import app.task.DispatchTask
import com.learn.replaceanalyticslibrary.visual.view.VisualDialog
import event.TrackEventType
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import plugin.PropertyPlugin
import popup.PopupLoader
import visual.ViewTreeSnapshot
import visual.WebBridge

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
  /**
   * Fills the holder's target map with anonymous plugins, in argument order, each returning its
   * fixed properties.
   */
  private fun holderOf(vararg plugins: Pair<Int, Map<String, Any?>>) = DelegateHolder(7).apply {
    val map = target as LinkedHashMap<Any?, Any?>
    plugins.forEachIndexed { i, (priority, properties) ->
      map["plugin$i"] = object : PropertyPlugin(priority) { override fun getProperties() = properties }
    }
  }

  /**
   * Posts on the main looper and idles it, so the task and anything it posts run before the
   * assertions.
   */
  private fun post(task: DispatchTask) {
    Handler(Looper.getMainLooper()).post(task)
    shadowOf(Looper.getMainLooper()).idle()
  }

  /**
   * setup drives the activity through visible, so its window is attached.
   */
  private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

  @Test
  fun propertiesMergeByPrioritySkippingRefusedPlugin() {
    // The priority 9 plugin holds the invalid key a-b, so none of its values, including shared
    // bad, reach the result.
    val holder = holderOf(5 to mapOf("shared" to "high", "high" to 1), 9 to mapOf("shared" to "bad", "a-b" to 1),
      1 to mapOf("shared" to "low", "low" to true))
    val merged = holder.getMatchedProperties("buy", TrackEventType.TRACK_SIGNUP, null)
    // Priority 1 merges first and adds shared and low; priority 5 then overwrites shared and adds
    // high, which gives this key order.
    assertEquals("""{"shared":"high","low":true,"high":1}""", merged.toString())
    // Events of type ALL get no properties.
    assertEquals("{}", holder.getMatchedProperties("buy", TrackEventType.ALL, null).toString())
  }

  @Test
  fun pluginFiltersApplyAndStay() {
    val holder = holderOf(0 to mapOf("p" to 1))
    val plugin = (holder.target as LinkedHashMap<*, *>).values.single() as PropertyPlugin
    // With all three filters set, a plugin matches only when the type, the name and a property key
    // all match.
    plugin.eventTypes += TrackEventType.TRACK_SIGNUP
    plugin.eventNames += "buy"
    plugin.propertyKeys += "price"
    val price = JSONObject().put("price", 1)
    assertEquals(1, holder.getMatchedProperties("buy", TrackEventType.TRACK_SIGNUP, price).length())
    assertEquals(0, holder.getMatchedProperties("buy", TrackEventType.TRACK, price).length())
    assertEquals(0, holder.getMatchedProperties("view", TrackEventType.TRACK_SIGNUP, price).length())
    // An empty properties object lacks price, so the key filter refuses the plugin.
    assertEquals(0, holder.getMatchedProperties("buy", TrackEventType.TRACK_SIGNUP, JSONObject()).length())
  }

  @Test
  fun propertyCheckRefusesBadKeysAndValues() {
    // Keys of 1 to 100 name characters pass, with number, list, date or boolean values.
    val accepted = mapOf("_a$1" to 1.5, "k".repeat(100) to listOf(1), "date" to Date(0), "\$b" to false)
    // These are refused: a leading digit, 101 characters, a nested map and a null value.
    val refused = mapOf("1a" to 1, "k".repeat(101) to 1, "nested" to mapOf("a" to 1), "none" to null)
    // Each plugin holds one entry, so a refused entry drops only itself.
    val plugins = (accepted + refused).map { 0 to mapOf(it.toPair()) }.toTypedArray()
    val merged = holderOf(*plugins).getMatchedProperties("e", TrackEventType.TRACK_ID_BIND, null)
    assertEquals(accepted.keys, merged.keys().asSequence().toSet())
  }

  @Test
  fun visualDialogIsShownForItsActivity() {
    val activity = activity()
    post(DispatchTask(3, activity))
    val dialog = ShadowDialog.getLatestDialog() as VisualDialog
    assertTrue(dialog.isShowing)
    assertSame(activity, dialog.ownerContext)
  }

  @Test
  fun popupFailureIsToasted() {
    post(DispatchTask(4, PopupLoader(RuntimeEnvironment.getApplication())))
    assertEquals("测试弹窗加载失败，请确认网络或项目环境是否正常！", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun alertIsQueuedOnlyForPagesWithoutWebSdk() {
    val bridge = WebBridge.getInstance()
    val bare = "https://h5.test/bare"
    val registered = "https://h5.test/sdk"
    // Registers a page for one url only; the other url has no registered page.
    bridge.pages[registered] = Any()
    post(DispatchTask(target = bare))
    post(DispatchTask(target = registered))
    // Only the bare url gets a queued message, and that message is an app_alert call.
    assertEquals(setOf(bare), bridge.messages.keys)
    assertEquals("app_alert", JSONObject(bridge.messages.getValue(bare).single()).getString("callType"))
  }

  @Test
  fun snapshotIsRebuiltFromEveryWindow() {
    val first = activity()
    val second = activity()
    val text = TextView(second).apply { id = 42 }
    second.setContentView(text)
    val snapshot = ViewTreeSnapshot()
    // A stale entry that the rebuild must drop, or else text would have two paths.
    snapshot.nodesByPath["stale"] = text
    post(DispatchTask(11, snapshot))
    assertSame(text, snapshot.nodesById[42])
    val path = snapshot.nodesByPath.filterValues { it === text }.keys.single() as String
    // The content TextView sits first under the content FrameLayout.
    assertTrue(path.endsWith("/FrameLayout[0]/TextView[0]"))
    // Both activities' decor views are present, so every shown window is walked.
    assertTrue(snapshot.nodesByOwner.keys.containsAll(listOf(first.window.decorView, second.window.decorView, text)))
  }
}
