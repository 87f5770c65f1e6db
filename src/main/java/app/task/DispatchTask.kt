/*
 * Runs one of many unrelated jobs on a single target object. The kind passed to the constructor
 * picks the branch in run, and that branch casts target to the one type it needs, so a kind paired
 * with a target of another type throws ClassCastException. Several branches keep a loop going by
 * scheduling work again: kind 8 re-posts this instance for the next animation frame, kind 16 hands
 * it back to the executor after a failure, and kind 27 queues a fresh kind-27 instance. Kinds 24
 * and 27 delegate to the private helpers at the end of the class, and any kind without its own
 * branch calls PendingAction.perform.
 */
package app.task

import actions.PendingAction
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.DropDownListView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.biometric.FingerprintDialogFragment
import androidx.biometric.R
import androidx.customview.widget.ViewDragHelper
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.work.Worker
import autoscroll.AutoScroller
import callbacks.ResultCallback
import com.facebook.imagepipeline.producers.PostprocessorProducer.PostprocessorConsumer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.learn.replaceanalyticslibrary.visual.view.VisualDialog
import connectivity.ConnectivityPoller
import dispatch.EventLoop
import dispatch.LoopEvent
import framecallbacks.FrameTask
import framequeue.CallbackQueue
import http2.FrameConnection
import http2.FrameWriter
import logging.LogLevel
import logging.LogSink
import logging.LogWriter
import logging.LoggerRegistry
import logutil.LogUtil
import popup.PopupLoader
import refs.ManagedRef
import rpc.ListenerSlot
import rpc.PendingCall
import rpc.TaskListener
import scheduler.ScheduledTask
import scheduler.TaskScheduler
import sheet.SettleRunnable
import signin.AuthenticationAttempt
import signin.SignInConfiguration
import signinbutton.SignInLauncher
import signinview.SignInWebViewDialogFragment
import sink.BufferedOutput
import strings.StringUtil
import tasklog.TaskLog
import ui.ToastHelper
import views.WindowViews
import visual.ViewTreeSnapshot
import visual.WebBridge
import wakelock.WakeLockHolder
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

/**
 * Runnable that performs one of several unrelated actions on [target], chosen by [kind].
 */
class DispatchTask(
    val kind: Int = 10,
    var target: Any? = null
) : Runnable {
    /**
     * Each branch works only through target and returns nothing; a return inside a branch ends run
     * at once, and exceptions that a branch does not catch propagate to whoever runs this
     * Runnable.
     */
    override fun run() {
        when (kind) {
            // The worker runs synchronously on this thread, and its future is completed either
            // with the result or with whatever it threw, so a failure reaches the future's waiters
            // instead of escaping run.
            0 -> {
                val worker = target as Worker
                try {
                    val result = worker.doWork()
                    worker.future.set(result)
                } catch (th: Throwable) {
                    worker.future.setException(th)
                }
            }
            1 -> {
                val holder = target as WakeLockHolder
                // The held check and the forced release happen under holder.lock, so no other
                // acquire or release can slip between the test and the release.
                synchronized(holder.lock) {
                    if (holder.isHeld()) {
                        Log.e(
                            "WakeLock",
                            holder.tag.toString() + " ** IS FORCE-RELEASED ON TIMEOUT **"
                        )
                        holder.forceRelease()
                        // A second release runs only if forceRelease left the lock held; count is
                        // set to 1 first so that release works from a single remaining hold.
                        if (holder.isHeld()) {
                            holder.count = 1
                            holder.release()
                        }
                    }
                }
            }
            2 -> {
                val slot = target as ListenerSlot
                // The listener is read and notified under slot.lock, so it cannot be swapped or
                // cleared while notifyListener runs.
                synchronized(slot.lock) {
                    (slot.listener as TaskListener).notifyListener()
                }
            }
            3 -> {
                val context = target as Context
                val dialog = VisualDialog(context)
                // ownerContext is set before show, so the dialog already has its context when
                // showing begins.
                dialog.ownerContext = context
                dialog.show()
            }
            4 -> {
                // This toast is shown every time the branch runs; nothing here checks why loading
                // failed.
                ToastHelper.show(
                    (target as PopupLoader).context,
                    "测试弹窗加载失败，请确认网络或项目环境是否正常！"
                )
            }
            5 -> {
                val settle = target as SettleRunnable
                // posted is cleared first, so the behavior can post this runnable again, including
                // from the continueSettling call below.
                settle.posted = false
                val bottomSheetBehavior = settle.behavior as BottomSheetBehavior<*>
                val dragHelper = bottomSheetBehavior.viewDragHelper
                // While the drag helper still reports motion, settling continues toward
                // targetState. Once motion ends, the state is committed to targetState only if it
                // is still STATE_SETTLING, so a state set elsewhere in the meantime is kept.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    settle.continueSettling(settle.targetState)
                } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_SETTLING) {
                    bottomSheetBehavior.setStateInternal(settle.targetState)
                }
            }
            6 -> {
                // nothing to run for this kind
            }
            7 -> {
                // size is read once, so writers registered during the loop are skipped. Each
                // writer gets the stack trace of target at Error level, and then all of that
                // writer's sinks are flushed so the entry is not left in a buffer.
                val loggers = LoggerRegistry.loggers
                val size = loggers.size
                var i = 0
                while (i < size) {
                    val writer = loggers[i] as LogWriter
                    i++
                    writer.write(
                        "ComposorUEH", LogLevel.Error,
                        "Crash happen > uncaughtException > " + Log.getStackTraceString(target as Throwable?)
                    )
                    val sinks = writer.sinks
                    val sinkCount = sinks.size
                    var j = 0
                    while (j < sinkCount) {
                        val sink = sinks[j]
                        j++
                        (sink as LogSink).flush()
                    }
                }
            }
            8 -> {
                val scroller = target as AutoScroller
                val dropDownListView: DropDownListView = scroller.targetView
                val scrollState = scroller.scrollState
                // Returning here without re-posting ends the chain of postOnAnimation calls that
                // keeps scrolling alive.
                if (!scroller.animating) {
                    return
                }
                // The first frame after a start resets the timing: startTime and deltaTime become
                // now, and stopTime -1 means no stop has been requested yet.
                if (scroller.needsReset) {
                    scroller.needsReset = false
                    val currentAnimationTimeMillis: Long = AnimationUtils.currentAnimationTimeMillis()
                    scrollState.startTime = currentAnimationTimeMillis
                    scrollState.stopTime = -1L
                    scrollState.deltaTime = currentAnimationTimeMillis
                    scrollState.stopValue = .5f
                }
                // Scrolling ends once a stop was requested and its ramp-down has fully elapsed, or
                // once shouldAnimate is false. For example, with stopTime 1000 and
                // rampDownDuration 500, the first frame after 1500 ms stops the animation.
                if (scrollState.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scrollState.stopTime + scrollState.rampDownDuration || !scroller.shouldAnimate()) {
                    scroller.animating = false
                    return
                }
                // A synthetic ACTION_CANCEL stamped with the current time is delivered once per
                // start and then recycled, because MotionEvent.obtain takes the event from a
                // shared pool.
                if (scroller.needsCancel) {
                    scroller.needsCancel = false
                    val uptimeMillis: Long = SystemClock.uptimeMillis()
                    val cancelEvent: MotionEvent =
                        MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                    dropDownListView.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }
                // A deltaTime of 0 means the reset block above never initialized the timing, so
                // there is no previous frame to measure from.
                if (scrollState.deltaTime == 0L) {
                    throw RuntimeException("Cannot compute scroll delta before calling start()")
                }
                val now: Long = AnimationUtils.currentAnimationTimeMillis()
                val value: Float = scrollState.valueAt(now)
                // elapsed is the time since the previous frame, and deltaTime moves forward so
                // that the next frame measures only its own interval.
                val elapsed: Long = now - scrollState.deltaTime
                scrollState.deltaTime = now
                // The step is elapsed ms × (4v − 4v²) × targetVelocity, truncated to Int, where v
                // is the value. The factor is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5; for
                // example, 16 ms at v = 0.5 with velocity 2 scrolls 32 px.
                scroller.listView.scrollListBy(
                    (elapsed * (value * 4.0f + -4.0f * value * value) * scrollState.targetVelocity).toInt()
                )
                // Re-posting this same instance makes the next animation frame run kind 8 again;
                // only the returns above break the cycle.
                dropDownListView.postOnAnimation(this)
            }
            // Flushes the connection writer's buffered sink, pushing any frames queued in it.
            9 -> (((target as FrameConnection).writer as FrameWriter).sink() as BufferedOutput).flush()

            10 -> {
                WebBridge.getInstance()
                val url = target as String?
                if (WebBridge.find(url) == null) {
                    LogUtil.info(
                        "SA.ViewSnapshot", "H5 页面未集成 Web JS SDK"
                    )
                    WebBridge.getInstance().sendMessage(
                        url,
                        "{\"callType\":\"app_alert\",\"data\":[{\"title\":\"当前页面无法进行可视化全埋点\",\"message\":\"此页面未集成 Web JS SDK 或者 Web JS SDK 版本过低，请集成最新版 Web JS SDK\",\"link_text\":\"配置文档\",\"link_url\":\"https://manual.sensorsdata.cn/sa/latest/tech_sdk_client_web_use-7545346.html\"}]}"
                    )
                }
            }

            11 -> {
                val currentTimeMillis: Long = System.currentTimeMillis()
                LogUtil.info("SA.ViewTreeStatusObservable", "start traverse...")
                val snapshot = target as ViewTreeSnapshot
                // The old maps are cleared before traversal, so if traversal throws, the snapshot
                // is left with empty maps rather than stale ones.
                snapshot.nodesByPath.clear()
                snapshot.nodesById.clear()
                snapshot.nodesByOwner.clear()
                try {
                    // The new maps are filled from every root view and assigned only after all
                    // roots are traversed, so a successful pass never exposes half-built maps.
                    val byId = SparseArray<Any>()
                    val byPath = HashMap<Any, Any>()
                    val byOwner = HashMap<Any, Any>()
                    for (view in WindowViews.rootViews()) {
                        snapshot.traverse(view, byId, byPath, byOwner)
                    }
                    snapshot.nodesByPath = byPath
                    snapshot.nodesById = byId
                    snapshot.nodesByOwner = byOwner
                } catch (e: java.lang.Exception) {
                    LogUtil.printStackTrace(e)
                }
                // The elapsed time in milliseconds is logged whether or not traversal succeeded.
                LogUtil.info(
                    "SA.ViewTreeStatusObservable",
                    "stop traverse...:" + (System.currentTimeMillis() - currentTimeMillis)
                )
            }
            12 -> {
                val launcher = target as SignInLauncher
                val configuration = launcher.configuration as SignInConfiguration
                // The authorization URL takes client_id, redirect_uri, response_type, scope and
                // state from the configuration, with response_mode fixed to form_post.
                val builder = Uri.parse("https://appleid.apple.com/auth/authorize").buildUpon()
                builder.appendQueryParameter("client_id", configuration.clientId)
                val redirectUri = configuration.redirectUri
                builder.appendQueryParameter("redirect_uri", redirectUri)
                builder.appendQueryParameter("response_type", configuration.responseType)
                builder.appendQueryParameter("scope", configuration.scope)
                builder.appendQueryParameter("response_mode", "form_post")
                val state = configuration.state
                builder.appendQueryParameter("state", state)
                val nonce = configuration.nonce
                // nonce is added only when it is not blank, so a blank configuration value leaves
                // the parameter out entirely.
                if (!StringUtil.isBlank(nonce)) {
                    builder.appendQueryParameter("nonce", nonce)
                }
                // The attempt carries the built URL along with the redirect URI and state used to
                // build it. It reaches the dialog through the arguments bundle under
                // authenticationAttempt, with the fullScreen flag beside it.
                val attempt = AuthenticationAttempt(builder.build().toString(), redirectUri, state)
                val fullScreen = configuration.fullScreen
                val dialog = SignInWebViewDialogFragment()
                val bundle = Bundle()
                bundle.putParcelable("authenticationAttempt", attempt)
                bundle.putBoolean("fullScreen", fullScreen)
                dialog.setArguments(bundle)
                // The callback is assigned as a field on the fragment instead of going through the
                // arguments bundle.
                dialog.callback = launcher.callback as ResultCallback
                dialog.show(
                    launcher.fragmentManager,
                    "SignInWithAppleButton-\$id-SignInWebViewDialogFragment"
                )
            }
            13 -> {
                Log.d("RNInstallReferrerClient", "InstallReferrerService disconnected")
            }
            14 -> {
                val queue = target as CallbackQueue
                val toRun: ArrayList<*>
                // Double buffering: under the lock, the pending list becomes the running list and
                // the old running list becomes the new pending list. Producers can therefore keep
                // adding tasks while this batch runs without the lock.
                synchronized(queue.lock) {
                    val running = queue.running as ArrayList<*>
                    toRun = queue.pending as ArrayList<*>
                    queue.running = toRun
                    queue.pending = running
                }
                var i = 0
                // size is fixed from the swapped-in list before the loop, so tasks added
                // afterwards wait for the next run.
                val size: Int = toRun.size
                while (i < size) {
                    ((queue.running as ArrayList<*>)[i] as FrameTask).execute()
                    i++
                }
                (queue.running as ArrayList<*>).clear()
            }
            15 -> {
                // The TIMEOUT IOException is offered to the call, and the warning is logged only
                // when trySetError returns true.
                val timeout = IOException("TIMEOUT")
                if ((target as PendingCall).trySetError(timeout)) {
                    Log.w("Rpc", "No response")
                }
            }
            16 -> {
                val scheduler = target as TaskScheduler
                // Tasks are taken one at a time under the scheduler's monitor and run outside it.
                // The loop, and this run, ends when awaitNext returns null.
                while (true) {
                    val task: ScheduledTask?
                    synchronized(scheduler) {
                        task = scheduler.awaitNext()
                    }
                    if (task == null) return
                    val queue = task.queue!!
                    // Loggability is checked per task; startNanos stays -1 and is never read when
                    // FINE logging is off.
                    val isLoggable = TaskScheduler.logger.isLoggable(Level.FINE)
                    var startNanos = -1L
                    if (isLoggable) {
                        startNanos = System.nanoTime()
                        TaskLog.log(task, queue, "starting")
                    }
                    try {
                        TaskScheduler.runTask(scheduler, task)
                    } catch (th: Throwable) {
                        try {
                            (scheduler.backend.executor as ThreadPoolExecutor).execute(this)
                            throw th
                        } finally {
                            if (isLoggable) TaskLog.log(
                                task,
                                queue,
                                "failed a run in " + TaskLog.formatDuration(
                                    System.nanoTime() - startNanos
                                )
                            )
                        }
                    }

                    if (isLoggable) {
                        TaskLog.log(
                            task,
                            queue,
                            "finished run in " + TaskLog.formatDuration(
                                System.nanoTime() - startNanos
                            )
                        )
                    }
                }
            }

            17 -> {
                try {
                    // Only two exceptions are swallowed, each matched by its exact message.
                    // TextUtils.equals is false for a null message against these strings, so an
                    // exception with no message is rethrown.
                    ComponentActivity.superOnBackPressed(target as ComponentActivity?)
                } catch (e: IllegalStateException) {
                    val message = e.message
                    if (!TextUtils.equals(
                            message,
                            "Can not perform this action after onSaveInstanceState"
                        )) {
                        throw e
                    }
                } catch (e2: NullPointerException) {
                    val message2 = e2.message
                    if (!TextUtils.equals(
                            message2,
                            "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference"
                        )) {
                        throw e2
                    }
                }
            }

            18 -> {
                val listView = target as DropDownListView
                // The hover runnable field is cleared before the drawable state is refreshed,
                // which marks that no hover resolution is pending.
                listView.resolveHoverRunnable = null
                listView.drawableStateChanged()
            }
            19 -> {
                val searchAutoComplete = target as SearchView.SearchAutoComplete
                // The flag makes a pending request show the keyboard once; it is cleared after
                // showSoftInput. The literal "input_method" is the value of
                // Context.INPUT_METHOD_SERVICE.
                if (searchAutoComplete.hasPendingShowSoftInputRequest) {
                    (searchAutoComplete.context
                        .getSystemService("input_method") as InputMethodManager).showSoftInput(
                        searchAutoComplete,
                        0
                    )
                    searchAutoComplete.hasPendingShowSoftInputRequest = false
                }
            }
            20 -> {
                (target as Toolbar).showOverflowMenu()
            }

            21 -> {
                val fragment = target as FingerprintDialogFragment
                val context: Context? = fragment.context
                // A fragment with no context is left untouched, because the help string below
                // cannot be looked up without one.
                if (context == null) {
                    Log.w("FingerprintFragment", "Not resetting the dialog. Context is null.")
                    return
                }
                fragment.viewModel.setFingerprintDialogState(1)
                fragment.viewModel.setFingerprintDialogHelpMessage(context.getString(R.string.fingerprint_dialog_touch_sensor))
            }

            // Forces the drag helper back to the idle state.
            22 -> (target as ViewDragHelper).setDragState(ViewDragHelper.STATE_IDLE)

            23 -> {
                val callback = target as DrawerLayout.ViewDragCallback

                val drawerLayout: DrawerLayout = callback.drawerLayout
                val edgeSize: Int = callback.dragger.edgeSize
                val gravity = callback.absGravity
                // Gravity 3 and 5 are Gravity.LEFT and Gravity.RIGHT.
                val leftEdge = gravity == 3
                val drawer: View?
                val newLeft: Int

                if (leftEdge) {
                    drawer =
                        drawerLayout.findDrawerWithGravity(3)
                    // The peek position leaves edgeSize pixels of the drawer on screen. A left
                    // drawer 300 wide with edge 20 gets newLeft -280; in a layout 1080 wide, a
                    // right drawer gets 1060.
                    newLeft = (if (drawer != null) -drawer.width else 0) + edgeSize
                } else {
                    drawer =
                        drawerLayout.findDrawerWithGravity(5)
                    newLeft = drawerLayout.width - edgeSize
                }

                // The drawer slides only when it is unlocked and still further off screen than the
                // peek position, so a drawer already peeking or open is not pulled back.
                if (drawer != null && (leftEdge && drawer
                        .left < newLeft || !leftEdge && drawer
                        .left > newLeft) && drawerLayout.getDrawerLockMode(drawer) == DrawerLayout.LOCK_MODE_UNLOCKED
                ) {
                    val lp = drawer.layoutParams as DrawerLayout.LayoutParams
                    callback.dragger.smoothSlideViewTo(drawer, newLeft, drawer.top)
                    lp.isPeeking = true
                    drawerLayout.invalidate()

                    // The drawer on the opposite side is closed, and touches held by child views
                    // are cancelled.
                    val otherView: View? = drawerLayout.findDrawerWithGravity(if (gravity == 3) 5 else 3)
                    if (otherView != null) drawerLayout.closeDrawer(otherView)
                    drawerLayout.cancelChildViewTouch()
                }
            }

            24 -> deliverResult()
            25 -> {
                val view: View = (target as TextInputLayout).endLayout.endIconView
                // The end icon is clicked programmatically, and jumpDrawablesToCurrentState then
                // skips the pressed-state drawable transitions.
                view.performClick()
                view.jumpDrawablesToCurrentState()
            }

            26 -> {
                val poller = target as ConnectivityPoller
                // While active, each run broadcasts the check intent and re-posts pollRunnable
                // 10000 ms (10 s) later. Once active is false nothing is re-posted, so polling
                // stops.
                if (poller.active) {
                    val intent = Intent("com.amazon.tv.networkmonitor.CONNECTIVITY_CHECK")
                    poller.context.sendBroadcast(intent)
                    poller.handler.postDelayed(poller.pollRunnable, 10000L)
                }
            }

            27 -> {
                drainQueue()
            }

            28 -> {
                val loop = target as EventLoop
                // Interruption does not end the loop. It only wakes the wait, and dispatching
                // continues until stopped is set.
                while (!loop.stopped) {
                    try {
                        loop.dispatch(loop.queue.remove() as LoopEvent)
                    } catch (e: java.lang.InterruptedException) {
                    }
                }
            }
            else -> {
                (target as PendingAction).perform()
            }
        }
    }

    /**
     * The latest image reference and status are taken under the consumer's lock, and the reference
     * and dirty flag are cleared there, so a newer result arriving during processing marks the
     * consumer dirty again. Postprocessing runs outside the lock, and the reference is closed on
     * both outcomes: quietly before rethrowing on failure, or with close on success.
     */
    private fun drainQueue() {
        val consumer = target as PostprocessorConsumer
        var ref: ManagedRef? = null
        var status: Int = 0
        synchronized(consumer) {
            ref = consumer.sourceImageRef
            status = consumer.status
            consumer.sourceImageRef = null
            consumer.isDirty = false
        }
        if (ManagedRef.isValid(ref)) {
            try {
                PostprocessorConsumer.doPostprocessing(consumer, ref, status)
            } catch (th: Throwable) {
                ManagedRef.closeQuietly(ref)
                throw th
            }
            ref!!.close()
        }
        // After clearing the running flag, setRunningIfDirtyAndNotRunning decides under the same
        // lock whether another pass is needed. If it is, a new kind-27 task goes to the producer's
        // executor instead of looping on this thread.
        val shouldRun: Boolean
        synchronized(consumer) {
            consumer.isPostProcessingRunning = false
            shouldRun = consumer.setRunningIfDirtyAndNotRunning()
        }
        if (shouldRun) {
            consumer.producer.executor.execute(
                DispatchTask(
                    27, consumer
                )
            )
        }
    }

    /**
     * Pushes the most recently posted value into the LiveData target. setValue runs after dataLock
     * is released, so observers are never called while that lock is held.
     */
    @Suppress("UNCHECKED_CAST")
    private fun deliverResult() {
        val liveData = target as LiveData<Any?>
        var value: Any? = null
        // The value is read and replaced with LiveData.NOT_SET under the same lock, so each posted
        // value is handed out once.
        synchronized(liveData.dataLock) {
            value = liveData.pendingData
            liveData.pendingData = LiveData.NOT_SET
        }
        liveData.setValue(value)
    }
}
