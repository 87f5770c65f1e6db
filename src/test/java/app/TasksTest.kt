/*
 * Robolectric checks that drive DispatchTask and DelegateHolder, each built from an int plus a
 * target, against small runtime pieces: latches, caches, state flows, wake locks, listeners, crash
 * logs, frame queues, RPC timeouts, a task scheduler, connectivity polling, image postprocessing
 * and an event loop. Each test builds the target, then either runs the task directly or posts it
 * and idles the main looper. Afterwards it checks the target's state or the logs captured by
 * ShadowLog. Static registries and the scheduler logger are reset in finally blocks so they do not
 * leak between tests.
 */
package app

import actions.PendingAction
import android.os.*
import android.util.Log
import app.delegate.DelegateHolder
import app.task.DispatchTask
import cache.*
import com.facebook.imagepipeline.producers.PostprocessorProducer
import connection.*
import connectivity.*
import dispatch.*
import errors.*
import flow.*
import framecallbacks.*
import framequeue.*
import http2.*
import java.io.*
import java.lang.management.ManagementFactory
import java.time.Duration.*
import java.util.concurrent.*
import java.util.logging.Filter
import java.util.logging.Level
import leak.*
import logging.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import pool.*
import refs.*
import rpc.*
import scheduler.*
import store.*
import wakelock.*

@RunWith(RobolectricTestRunner::class)
class TasksTest {
  private val app = RuntimeEnvironment.getApplication()
  // This is the shadow of the main looper: idle runs what is due, and idleFor also moves the
  // looper's clock forward.
  private val looper = Shadows.shadowOf(Looper.getMainLooper())

  @Test fun latchCountsDownOnSuccessFailureAndCancel() {
    listOf<(DelegateHolder) -> Unit>({ it.onSuccess(1) }, { it.onFailure(IOException()) }, { it.onCanceled() }).forEach {
      // Success, failure and cancel must each leave the latch of DelegateHolder(0) at zero.
      assertEquals(0L, (DelegateHolder(0).also(it).target as CountDownLatch).count)
    }
  }

  @Test fun intConstructorPicksTargetByKind() {
    assertTrue(DelegateHolder(7).target is LinkedHashMap<*, *>)
    assertSame(TaskScheduler.INSTANCE, (DelegateHolder(12).target as IdleConnectionPool).scheduler)
    assertTrue(DelegateHolder(21).target is java.util.ArrayDeque<*>)
    assertEquals(14, (DelegateHolder(29).target as ObjectPool).maxSize)
    assertEquals(1L, (DelegateHolder(-3).target as CountDownLatch).count)
  }

  @Test fun entrySizeComesFromTheSizeGetter() {
    val holder = DelegateHolder(CountingCache(), object : SizeGetter { override fun getSizeInBytes(value: Any?) = "$value".length })
    // "bytes" has 5 characters, so the getter must receive the value held in the entry's ref, not
    // the entry itself.
    assertEquals(5, holder.getSizeInBytes(CacheEntry(ManagedRef("bytes"))))
  }

  @Test fun reportLeakWarnsWithHashesTypeAndStack() {
    val holder = DelegateHolder(CacheTracker())
    val ref = SharedRef("v")
    val nullRef = SharedRef(null)
    val error = Exception("opened")
    holder.reportLeak(ref, error)
    holder.reportLeak(nullRef, null)
    val hash = System::identityHashCode
    // The expected text holds the identity hashes of holder and ref in hex, the value's class name
    // or "<value is null>", and the error's stack string, which is empty when there is no error.
    val warning = { leaked: SharedRef, type: String, stack: String ->
      "Finalized without closing: %x %x (type = %s).\nStack:\n%s".format(hash(holder), hash(leaked), type, stack)
    }
    assertEquals(
      listOf(warning(ref, "java.lang.String", Log.getStackTraceString(error)), warning(nullRef, "<value is null>", "")),
      ShadowLog.getLogsForTag("Fresco").map { it.msg }
    )
  }

  @Test fun tryUpdateFollowsTheStateRules() {
    val holder = DelegateHolder(8)
    val flow = holder.target as AtomicStateFlow
    val afterUpdate = { state: CacheState -> holder.tryUpdate(state); holder.currentState() }
    val data = DataState(2)
    val failed = FailedState(3)
    val fresh = DataState(0)
    val closed = ClosedState(1)
    assertSame(data, afterUpdate(data))
    // A new DataState carrying the same 2 must not replace the stored instance, while a failed
    // state and then DataState(0) must each replace it.
    assertSame(data, afterUpdate(DataState(2)))
    assertSame(failed, afterUpdate(failed))
    assertSame(fresh, afterUpdate(fresh))
    flow.state = closed
    // Once the state is closed, a later DataState(9) is ignored.
    assertSame(closed, afterUpdate(DataState(9)))
    flow.state = NullMarker.NULL
    assertNull(holder.currentState())
    // The NULL marker reads as no state, and updating from it must throw.
    assertThrows(UnmatchedStateException::class.java) { holder.tryUpdate(fresh) }
  }

  @Test fun wakeLockIsForceReleasedOnTimeout() {
    val wakeLock = WakeLockHolder(app, "sync")
    wakeLock.acquire(1000)
    // The lock is acquired for 1000 ms: it is still held after 999 ms on the looper clock and is
    // released once the 1000th ms passes.
    looper.idleFor(ofMillis(999))
    assertTrue(wakeLock.isHeld())
    looper.idleFor(ofMillis(1))
    assertFalse(wakeLock.isHeld())
  }

  @Test fun listenerReferrerNoOpAndPendingActionKinds() {
    val slot = ListenerSlot(null)
    var notifiedUnderLock = false
    // The listener records whether the slot's lock is held at the moment it is notified.
    slot.listener = object : TaskListener { override fun notifyListener() { notifiedUnderLock = Thread.holdsLock(slot.lock) } }
    var performed = 0
    val action = object : PendingAction { override fun perform() { performed++ } }
    // DispatchTask 99 also gets the action, yet performed must end at 1, so only DispatchTask 6
    // runs it. DispatchTask 13 must log exactly one message.
    listOf(DispatchTask(2, slot), DispatchTask(6, action), DispatchTask(13), DispatchTask(99, action)).forEach(Handler(Looper.getMainLooper())::post)
    looper.idle()
    assertTrue(notifiedUnderLock)
    assertEquals(1, performed)
    assertEquals("InstallReferrerService disconnected", ShadowLog.getLogsForTag("RNInstallReferrerClient").single().msg)
  }

  @Test fun crashIsWrittenToEveryWriterAndFlushed() {
    val files = listOf("a", "b").map { File(app.filesDir, it) }
    LoggerRegistry.loggers.addAll(files.map { LogWriter(listOf(LogSink(it))) })
    // LoggerRegistry is static, so its writers are cleared in finally to keep them out of later
    // tests.
    try { DispatchTask(7, IllegalStateException("boom")).run() } finally { LoggerRegistry.loggers.clear() }
    files.forEach { assertTrue(it.readText().startsWith("Error/ComposorUEH: Crash happen > uncaughtException > java.lang.IllegalStateException: boom")) }
  }

  @Test fun frameWriterSinkIsFlushed() {
    val out = ByteArrayOutputStream()
    val writer = FrameWriter(out).apply { sink().write(7) }
    // Nothing reaches the stream until DispatchTask 9 flushes the writer.
    assertEquals(0, out.size())
    DispatchTask(9, FrameConnection(writer)).run()
    assertArrayEquals(byteArrayOf(7), out.toByteArray())
  }

  @Test fun frameCallbacksQueuedBeforeTheSwapRunOnce() {
    val queue = CallbackQueue()
    val ran = mutableListOf<Int>()
    val pending = { queue.pending as ArrayList<Any> }
    fun task(n: Int, body: () -> Unit = {}) = object : FrameTask { override fun execute() { ran += n; body() } }
    val late = task(3)
    // Task 1 adds late while the queue is running, and late must wait for the next run, so a run
    // only executes what was pending when it began.
    pending().addAll(listOf(task(1) { pending().add(late) }, task(2)))
    DispatchTask(14, queue).run()
    assertEquals(listOf(1, 2), ran)
    assertEquals(listOf(late), queue.pending)
    DispatchTask(14, queue).run()
    assertEquals(listOf(1, 2, 3), ran)
  }

  @Test fun timeoutFailsOnlyAPendingCall() {
    val pendingCall = PendingCall()
    val endedCall = PendingCall().apply { response.complete("done") }
    listOf(pendingCall, endedCall).forEach { DispatchTask(15, it).run() }
    // DispatchTask 15 must fail the unfinished call with an IOException saying TIMEOUT, leave the
    // finished one holding done, and log once under Rpc.
    assertEquals("TIMEOUT", pendingCall.response.handle { _, e -> (e as IOException).message }.get())
    assertEquals("done", endedCall.response.get())
    assertEquals(1, ShadowLog.getLogsForTag("Rpc").size)
  }

  @Test fun schedulerDrainLogsAndRethrowsAfterHandingItselfOn() {
    val handed = mutableListOf<Runnable>()
    val messages = mutableListOf<String>()
    // This executor only records what it is given, so the drain runs on the test thread when
    // handed[0] is called.
    TaskScheduler(TaskScheduler.Backend(object : ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) {
      override fun execute(command: Runnable) { handed += command }
    })).apply {
      schedule(ScheduledTask("ok", "q") { messages += "ran" })
      schedule(ScheduledTask("bad", "q") { throw IOException("broken") })
    }
    // FINE lets the scheduler's log lines through, and the filter records each message and returns
    // false so that none is printed.
    TaskScheduler.logger.apply { level = Level.FINE; filter = Filter { messages += it.message; false } }
    try {
      assertEquals("broken", assertThrows(IOException::class.java) { handed[0].run() }.message)
    } finally {
      TaskScheduler.logger.apply { level = null; filter = null }
    }
    // handed[2] is added during the failing run and must be the same runnable, so the drain hands
    // itself on before it rethrows.
    assertSame(handed[0], handed[2])
    assertEquals(
      listOf("q starting: ok", "ran", "q finished run in T ms: ok", "q starting: bad", "q failed a run in T ms: bad"),
      messages.map { it.replace(Regex("in \\S+ ms"), "in T ms") }
    )
  }

  @Test fun connectivityPollRepeatsWhileActive() {
    val poller = ConnectivityPoller(app)
    val broadcasts = { Shadows.shadowOf(app).broadcastIntents.map { it.action } }
    poller.active = true
    poller.handler.post(poller.pollRunnable)
    looper.idleFor(ofMillis(9999))
    // The first run broadcasts at once and the next is due 10000 ms later, so 9999 ms shows one
    // broadcast and the following ms shows a second.
    assertEquals(listOf("com.amazon.tv.networkmonitor.CONNECTIVITY_CHECK"), broadcasts())
    looper.idleFor(ofMillis(1))
    assertEquals(2, broadcasts().size)
    poller.active = false
    // The run due at 20000 ms sees active false, so it must send nothing and not post itself
    // again.
    looper.idleFor(ofSeconds(10))
    assertEquals(2, broadcasts().size)
    assertFalse(poller.handler.hasCallbacks(poller.pollRunnable))
  }

  @Test fun postprocessingIsDeliveredAndResubmittedWhenDirty() {
    val handed = mutableListOf<Runnable>()
    val delivered = mutableListOf<String>()
    lateinit var consumer: PostprocessorProducer.PostprocessorConsumer
    consumer = PostprocessorProducer.PostprocessorConsumer(PostprocessorProducer { handed += it }, { "$it!" }) { ref, status ->
      delivered += "${ref.get()}/$status"
      // Only the first delivery marks the consumer dirty with the new source b, so exactly one
      // resubmission is expected.
      if (delivered.size == 1) { consumer.sourceImageRef = ManagedRef("b"); consumer.isDirty = true }
    }
    val source = ManagedRef("a")
    consumer.apply { sourceImageRef = source; status = 1; isPostProcessingRunning = true }
    DispatchTask(27, consumer).run()
    assertFalse(ManagedRef.isValid(source))
    handed.single().run()
    assertEquals(listOf("a!/1", "b!/1"), delivered)
    // Running that resubmission delivers b!/1 and queues nothing further, leaving one handed
    // runnable.
    assertEquals(1, handed.size)
  }

  @Test fun eventLoopSurvivesInterruptUntilStopped() {
    val loop = EventLoop()
    val seen = LinkedBlockingQueue<Int>()
    val send = { n: Int -> LoopEvent(null, loop.queue) { seen += n }.enqueue() }
    // The thread is a daemon, so a loop that never ends cannot keep the JVM alive.
    val thread = Thread(DispatchTask(28, loop)).apply { isDaemon = true; start() }
    send(1)
    assertEquals(1, seen.poll(5, TimeUnit.SECONDS))
    thread.interrupt()
    Thread.sleep(100)
    val cpu = ManagementFactory.getThreadMXBean()
    val before = cpu.getThreadCpuTime(thread.id)
    Thread.sleep(300)
    // 100_000_000 ns is 0.1 s of CPU within 300 ms of wall time, which rules out a loop that spins
    // on the interrupt instead of waiting.
    assertTrue(cpu.getThreadCpuTime(thread.id) - before < 100_000_000L)
    send(2)
    assertEquals(2, seen.poll(5, TimeUnit.SECONDS))
    loop.stopped = true
    // The event sent after setting stopped gives the waiting loop something to wake on, so it can
    // return within the 5 s join.
    send(3)
    thread.join(5000)
    assertFalse(thread.isAlive)
  }
}
