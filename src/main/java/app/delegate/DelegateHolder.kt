/*
 * Wraps one untyped target object and implements many unrelated callback interfaces by casting
 * that target to whatever each method expects and forwarding to it. Which constructor ran decides
 * what the target holds, so only the methods that match that type can be called without a
 * ClassCastException. The companion keeps a lazily built, lock-guarded shared instance whose
 * target comes from the notification database. Some methods form small workflows over the same
 * target: tryUpdate and currentState share an AtomicStateFlow, getMatchedProperties runs
 * matchPlugins over a LinkedHashMap, and onAppeared and onDisappeared drive one RecyclerView's
 * animator.
 */
package app.delegate

import accessibility.ViewCommand

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.A1_2
import androidx.appcompat.widget.j0_2
import androidx.biometric.FingerprintDialogFragment
import androidx.biometric.R
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import app.notifee.core.database.NotifeeCoreDatabase

import auth.AuthRequest

import authclient.AuthClient
import authclient.AuthService

import cache.CacheEntry
import cache.CacheTracker
import cache.CountingCache
import cache.SizeGetter

import com.google.android.material.behavior.SwipeDismissBehavior

import scheduler.TaskScheduler

import connection.IdleConnectionPool

import errors.InvalidDataException
import errors.UnmatchedStateException

import event.TrackEventType

import flow.AtomicStateFlow
import flow.NullMarker

import java.util.ArrayDeque
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CountDownLatch

import json.JsonMerger
import json.PropertyChecker

import layout.BoundsCheckCallback
import layout.HolderInfo
import layout.ItemAnimator
import layout.ItemHolder
import layout.ItemLayoutManager
import layout.ItemLayoutParams

import leak.LeakReporter
import leak.SharedRef

import listeners.ListenerWrapper
import listeners.SourceAdapter

import log.Logger

import logging.TaggedLog

import menu.MenuBuilder
import menu.MenuCallback

import order.PluginComparator

import org.json.JSONObject

import plugin.PropertyPlugin

import pool.ObjectPool

import remote.RemoteCall

import room.Databases

import source.Source
import source.SourceProvider

import store.CacheState
import store.ClosedState
import store.DataState
import store.EmptyState
import store.FailedState

import tasks.OnCanceledCallback
import tasks.OnFailureCallback
import tasks.OnSuccessCallback
import tasks.ResultSource

import toolbar.MenuHost
import toolbar.ToolbarController

import ui.ViewRunnable

open class DelegateHolder : OnSuccessCallback, OnFailureCallback, OnCanceledCallback, ViewCommand, SourceProvider,
  MenuCallback, j0_2, Observer, A1_2, RemoteCall, SizeGetter, BoundsCheckCallback, LeakReporter {

  /**
   * The single object every method casts. Nothing checks its type first, so calling a method that
   * does not fit the constructor used fails at the cast.
   */
  @JvmField
  var target: Any? = null

  companion object {
    @JvmField
    var instance: DelegateHolder? = null

    @JvmField
    var alternateInstance: DelegateHolder? = null

    @JvmStatic
    fun getInstance(context: Context): DelegateHolder {
      // The null check runs inside the class lock, so concurrent first calls build one instance.
      // Only the first caller's Context is used, and later contexts are ignored.
      return synchronized(DelegateHolder::class.java) {
        if (instance == null) {
          instance = DelegateHolder(context)
        }
        instance!!
      }
    }
  }

  constructor(target: Any?) {
    this.target = target
  }

  /**
   * Success, failure and cancellation all count down the same latch. A thread waiting on a latch
   * created with count 1 therefore resumes on whichever outcome arrives first.
   */
  override fun onSuccess(result: Any?) {
    (target as CountDownLatch).countDown()
  }

  /**
   * Writes the service's interface token, a presence flag and the request into a pooled Parcel,
   * then sends it as transaction 1. The target may be null here, because the cast allows null and
   * the flag records it.
   */
  override fun accept(client: Any?, source: Any?) {
    val apiClient = client as AuthClient
    val resultSource = source as ResultSource
    val service = apiClient.getService() as AuthService
    val request = target as AuthRequest?
    val parcel = Parcel.obtain()
    parcel.writeInterfaceToken(service.descriptor)
    // A leading 0/1 marks whether the request is present
    if (request == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      request.writeToParcel(parcel, 0)
    }
    try {
      // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call does not wait for
      // the remote side. The finally block returns the parcel to the pool even if transact throws;
      // in that case setResult is skipped.
      service.remote.transact(1, parcel, null, 1)
    } finally {
      parcel.recycle()
    }
    resultSource.setResult(null)
  }

  override fun getSizeInBytes(entry: Any?): Int {
    val cacheEntry = entry as CacheEntry
    // Unwraps the value held by the entry's reference and asks the wrapped SizeGetter for that
    // value's size.
    return (target as SizeGetter).getSizeInBytes(cacheEntry.valueRef.get())
  }

  override fun c() {
    target as CacheTracker
  }

  /**
   * Slides a dismissable view fully off screen and hides it. Example: direction 0 on an RTL view
   * of width 300 gives an offset of -300, while direction 0 on an LTR view gives +300.
   */
  override fun perform(view: View): Boolean {
    val behavior = target as SwipeDismissBehavior<*>
    val canDismiss = behavior.s(view)
    var isRtl = false
    if (canDismiss) {
      if (view.layoutDirection == 1) {
        isRtl = true
      }
      val direction = behavior.d
      val offset = if (direction == 0 && isRtl || direction == 1 && !isRtl) -view.width else view.width
      view.offsetLeftAndRight(offset)
      view.alpha = 0.0f
      return true
    }
    return false
  }

  override fun getChildStart(view: View): Int {
    val layoutParams = view.layoutParams as ItemLayoutParams
    // Start edge including decorations and margin. Example: left 50, decor inset 4 and margin 6
    // give 40.
    return view.left - layoutParams.decorInsets.left - layoutParams.leftMargin
  }

  override fun getSource(): Source {
    return target as SourceAdapter
  }

  override fun g(i: Int) {}

  override fun getChildAt(index: Int): View? {
    return (target as ItemLayoutManager).getChildAtIndex(index)
  }

  override fun onCanceled() {
    (target as CountDownLatch).countDown()
  }

  /**
   * Forwards the click to the owning ToolbarController only when a listener is set. It returns
   * false in every case.
   */
  override fun onMenuItemSelected(menu: MenuBuilder?, item: MenuItem?): Boolean {
    val listener = (target as MenuHost).listener
    if (listener != null) {
      ToolbarController.onMenuItemClick((listener as ListenerWrapper).owner as ToolbarController, item)
    }
    return false
  }

  override fun getParentStart(): Int {
    return (target as ItemLayoutManager).getPaddingLeft()
  }

  /**
   * Logs the identity hashes of this holder and of the reference, plus the class name of the
   * value. The stack trace is appended only when a throwable is given.
   */
  override fun reportLeak(reference: SharedRef, e: Throwable?) {
    target as CacheTracker
    val value = reference.get()
    val typeName = if (value != null) value.javaClass.name else "<value is null>"
    TaggedLog.warn(
      "Fresco", "Finalized without closing: %x %x (type = %s).\nStack:\n%s", System.identityHashCode(this),
      System.identityHashCode(reference), typeName, if (e == null) "" else Log.getStackTraceString(e)
    )
  }

  override fun onMenuModeChange(menu: MenuBuilder?) {}

  override fun m(i: Int) {}

  override fun n(i: Int, f: Float) {}

  override fun getParentEnd(): Int {
    val manager = target as ItemLayoutManager
    // End of the usable area. Example: width 1080 with right padding 16 gives 1064.
    return manager.width - manager.getPaddingRight()
  }

  override fun onFailure(e: Exception) {
    (target as CountDownLatch).countDown()
  }

  override fun getChildEnd(view: View): Int {
    val layoutParams = view.layoutParams as ItemLayoutParams
    // Mirrors getChildStart. Example: right 200, decor inset 4 and margin 6 give 210.
    return view.right + layoutParams.decorInsets.right + layoutParams.rightMargin
  }

  /**
   * Filters the plugins stored in the target map by event type, event name and property keys. It
   * returns the matches sorted by PluginComparator(1), which is the order in which
   * getMatchedProperties merges them.
   */
  fun matchPlugins(eventName: String?, eventType: TrackEventType?, properties: JSONObject?): LinkedList<PropertyPlugin> {
    val list = LinkedList<PropertyPlugin>()
    for (value in (target as LinkedHashMap<*, *>).values) {
      val plugin = value as PropertyPlugin
      val eventTypes = plugin.eventTypes
      // A plugin that names no types gets the four track types; a type list it sets stays as it is.
      val track = TrackEventType.TRACK
      if (eventTypes.isEmpty()) {
        // This mutates the plugin's own list, so the default persists for later calls.
        eventTypes.add(track)
        eventTypes.add(TrackEventType.TRACK_SIGNUP)
        eventTypes.add(TrackEventType.TRACK_ID_BIND)
        eventTypes.add(TrackEventType.TRACK_ID_UNBIND)
      }
      var matched = true
      // A type passes when the list holds ALL or the type itself.
      if (if ((eventTypes != null && !eventTypes.isEmpty() || eventType != track) && !eventTypes.contains(TrackEventType.ALL)) eventTypes.contains(eventType) else true) {
        val eventNames = plugin.eventNames
        // An empty or null name list accepts every event name.
        if (if (eventNames != null && eventNames.size != 0) eventNames.contains(eventName) else true) {
          val propertyKeys = plugin.propertyKeys
          // With required keys, at least one of them must be present in the properties
          if (propertyKeys != null && propertyKeys.size != 0) {
            matched = false
            if (properties != null) {
              for (key in propertyKeys) {
                if (properties.has(key)) {
                  matched = true
                  break
                }
              }
            }
          }
          if (matched) {
            list.add(plugin)
          }
        }
      }
    }
    Collections.sort(list, PluginComparator(1))
    return list
  }

  fun currentState(): CacheState? {
    val stateFlow = target as AtomicStateFlow
    // Reads the raw stored value through the field updater, then maps the null marker back to a
    // real null.
    val value = AtomicStateFlow.STATE_UPDATER.get(stateFlow)
    return (if (value === NullMarker.NULL) null else value) as CacheState?
  }

  fun hideSoftInput() {
    // A null target makes both keyboard helpers do nothing.
    val view = target as View?
    if (view != null) {
      (view.context.getSystemService("input_method") as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
    }
  }

  fun onAppeared(holder: ItemHolder, preInfo: HolderInfo?, postInfo: HolderInfo) {
    val recyclerView = target as RecyclerView
    // The holder stays non-recyclable while its animation runs.
    holder.setRecyclable(false)
    val animator = recyclerView.itemAnimator as ItemAnimator
    val animated: Boolean
    // Example: pre (10, 20) and post (10, 40) differ, so the item moves. With no pre info, or an
    // unchanged position, the item is instead faded in from alpha 0 through pendingAdditions, and
    // that branch always counts as animated.
    if (preInfo != null && (preInfo.left != postInfo.left || preInfo.top != postInfo.top)) {
      animated = animator.animateMove(holder, preInfo.left, preInfo.top, postInfo.left, postInfo.top)
    } else {
      animator.resetAnimation(holder)
      holder.itemView.alpha = 0.0f
      animator.pendingAdditions.add(holder)
      animated = true
    }
    if (animated) {
      recyclerView.postAnimationRunner()
    }
  }

  fun onDisappeared(holder: ItemHolder, preInfo: HolderInfo, postInfo: HolderInfo?) {
    val recyclerView = target as RecyclerView
    // The view is unscrapped and registered as animating before the animation starts, so it stays
    // attached while it runs.
    recyclerView.recycler.unscrapView(holder)
    recyclerView.addAnimatingView(holder)
    holder.setRecyclable(false)
    val animator = recyclerView.itemAnimator as ItemAnimator
    val oldLeft = preInfo.left
    val oldTop = preInfo.top
    val itemView = holder.itemView
    // Without post-layout info, the view's current position is used as the target.
    val newLeft = if (postInfo == null) itemView.left else postInfo.left
    val newTop = if (postInfo == null) itemView.top else postInfo.top
    val animated: Boolean
    if (!holder.isRemoved() && (oldLeft != newLeft || oldTop != newTop)) {
      // The view is laid out at its new position first, and animateMove then animates it from the
      // old coordinates. Removed or unmoved holders go to pendingRemovals instead.
      itemView.layout(newLeft, newTop, itemView.width + newLeft, itemView.height + newTop)
      animated = animator.animateMove(holder, oldLeft, oldTop, newLeft, newTop)
    } else {
      animator.resetAnimation(holder)
      animator.pendingRemovals.add(holder)
      animated = true
    }
    if (animated) {
      recyclerView.postAnimationRunner()
    }
  }

  /**
   * Cancels any pending dialog reset, picks an icon for the transition from the stored previous
   * state to the new one, and then schedules the reset again.
   */
  override fun onChanged(value: Any?) {
    val newState = value as Int
    val fragment = target as FingerprintDialogFragment
    val handler = fragment.handler
    val resetRunnable = fragment.resetDialogRunnable
    handler.removeCallbacks(resetRunnable)
    if (fragment.fingerprintIcon != null) {
      val previousState = fragment.viewModel.fingerprintDialogPreviousState
      val context = fragment.context
      var icon: Drawable? = null
      if (context == null) {
        Log.w("FingerprintFragment", "Unable to get asset. Context is null.")
      } else {
        val iconRes: Int
        // Only the transitions 0→1, 1→2, 2→1 and 1→3 load an icon. Any other pair leaves the icon
        // and the stored previous state unchanged.
        if (previousState == 0 && newState == 1) {
          iconRes = R.drawable.fingerprint_dialog_fp_icon
          icon = context.getDrawable(iconRes)
        } else if (previousState == 1 && newState == 2) {
          iconRes = R.drawable.fingerprint_dialog_error
          icon = context.getDrawable(iconRes)
        } else if (previousState == 2 && newState == 1) {
          iconRes = R.drawable.fingerprint_dialog_fp_icon
          icon = context.getDrawable(iconRes)
        } else if (previousState == 1 && newState == 3) {
          iconRes = R.drawable.fingerprint_dialog_fp_icon
          icon = context.getDrawable(iconRes)
        }
      }
      if (icon != null) {
        fragment.fingerprintIcon.setImageDrawable(icon)
        // Only 1→2 and 2→1 animate the icon; the first clause never excludes either of these.
        if ((previousState != 0 || newState != 1) && (previousState == 1 && newState == 2 || previousState == 2 && newState == 1)) {
          FingerprintDialogFragment.Api21Impl.startAnimation(icon)
        }
        // The previous state is recorded only when an icon was applied.
        fragment.viewModel.fingerprintDialogPreviousState = newState
      }
    }
    val helpView = fragment.helpMessageView
    if (helpView != null) {
      // State 2 uses the error colour, and every other state the normal one.
      helpView.setTextColor(if (newState == 2) fragment.errorTextColor else fragment.normalTextColor)
    }
    // Because the earlier post is removed above, the reset fires 2000 ms after the most recent
    // state change.
    handler.postDelayed(resetRunnable, 2000L)
  }

  /**
   * Merges the properties of every matching plugin into one object and logs how long matching
   * took.
   */
  fun getMatchedProperties(eventName: String?, eventType: TrackEventType?, properties: JSONObject?): JSONObject {
    val startTime = System.currentTimeMillis()
    var result: JSONObject
    try {
      val plugins = matchPlugins(eventName, eventType, properties)
      result = JSONObject()
      for (plugin in plugins) {
        val pluginProperties = plugin.getProperties()
        if (pluginProperties != null && !pluginProperties.isEmpty()) {
          val pluginJson = JSONObject(pluginProperties)
          try {
            // A plugin whose properties fail the check is logged and skipped, while the other
            // plugins still merge.
            PropertyChecker.check(pluginJson)
            JsonMerger.merge(pluginJson, result)
          } catch (c: InvalidDataException) {
            Logger.printStackTrace(c)
          }
        }
      }
    } catch (e: Exception) {
      Logger.info(
        "SA.SAPropertyPluginManager",
        "Event [" + eventName + "] error is happened when matching property-plugins, e=" + e.toString()
      )
      // Any other exception discards everything merged so far and returns an empty object.
      result = JSONObject()
    }
    Logger.info(
      "SA.SAPropertyPluginManager",
      "Event [" + eventName + "] spend [" + (System.currentTimeMillis() - startTime) +
        "ms] on matching property-plugins"
    )
    return result
  }

  fun showSoftInput() {
    val view = target as View?
    if (view != null) {
      var focused: View?
      if (!view.isInEditMode && !view.onCheckIsTextEditor()) {
        focused = view.rootView.findFocus()
      } else {
        view.requestFocus()
        focused = view
      }
      if (focused == null) {
        focused = view.rootView.findViewById(android.R.id.content)
      }
      // The runnable is posted only when the chosen view's window has focus. With no focus and no
      // content view, nothing happens.
      if (focused != null && focused.hasWindowFocus()) {
        focused.post(ViewRunnable(1, focused))
      }
    }
  }

  /**
   * Compare-and-set loop that retries until the write lands without interference. Failed and Empty
   * states are replaced, a DataState is replaced only by a newer version, and a ClosedState is
   * kept.
   */
  fun tryUpdate(newState: CacheState) {
    val stateFlow = target as AtomicStateFlow
    var expected: Any?
    var update: Any?
    do {
      expected = AtomicStateFlow.STATE_UPDATER.get(stateFlow)
      update = NullMarker.NULL
      if (expected === update) {
        expected = null
      }
      var state = expected as CacheState?
      if (if (state is FailedState) false else state != EmptyState.INSTANCE) {
        if (state !is DataState) {
          if (state !is ClosedState) {
            throw UnmatchedStateException()
          }
        } else if (newState.version > state.version) {
          state = newState
        }
      } else {
        state = newState
      }
      // The flow stores null as a marker object
      if (expected == null) {
        expected = update
      }
      if (state != null) {
        update = state
      }
    } while (!stateFlow.compareAndSet(expected, update))
  }

  constructor(context: Context) {
    if (NotifeeCoreDatabase.k == null) {
      val databaseClass = NotifeeCoreDatabase::class.java
      // Double-checked lock on the database class, so the database is built only once with its
      // migration, even across threads.
      synchronized(databaseClass) {
        if (NotifeeCoreDatabase.k == null) {
          val builder = Databases.builder(context.applicationContext, databaseClass, "notifee_core_database")
          builder.addMigrations(NotifeeCoreDatabase.m)
          NotifeeCoreDatabase.k = builder.build() as NotifeeCoreDatabase
        }
      }
    }
    target = NotifeeCoreDatabase.k.p()
  }

  constructor(kind: Int) {
    // Kind 7 serves matchPlugins, and kind 8 serves tryUpdate and currentState, starting from
    // EmptyState. Any unlisted kind, including 0, yields a latch with count 1 for the task
    // callbacks.
    when (kind) {
      7 -> {
        target = LinkedHashMap<Any?, Any?>()
      }
      8 -> {
        target = AtomicStateFlow(EmptyState.INSTANCE)
      }
      12 -> {
        target = IdleConnectionPool(TaskScheduler.INSTANCE)
      }
      21 -> {
        target = ArrayDeque<Any?>()
      }
      29 -> {
        target = ObjectPool(14)
      }
      else -> {
        target = CountDownLatch(1)
      }
    }
  }

  constructor(cache: CountingCache?, sizeGetter: SizeGetter?) {
    // The cache argument is ignored; only the size getter is kept for getSizeInBytes.
    target = sizeGetter
  }

  /**
   * Leaves the target null. The keyboard helpers then do nothing, and accept sends an absent
   * request.
   */
  constructor()
}
