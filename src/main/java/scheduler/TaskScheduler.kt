/*
 * Orders delayed tasks by due time for worker threads: schedule stamps and inserts a task, wakes
 * any waiters and hands the backend a DispatchTask, while awaitNext waits until the head task is
 * due.
 */
package scheduler

import app.task.DispatchTask
import java.util.concurrent.Executor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

/**
 * A named piece of work on a queue, due delayNanos after it is scheduled.
 */
class ScheduledTask(val name: String, val queue: String?, val delayNanos: Long = 0L, val work: Runnable) {
  var dueNanos = 0L
}

/**
 * Runs scheduled tasks on its backend's threads once they are due.
 */
class TaskScheduler(@JvmField val backend: Backend) {
  class Backend(@JvmField val executor: Executor)

  private val tasks = ArrayList<ScheduledTask>()

  fun schedule(task: ScheduledTask) {
    synchronized(this) {
      task.dueNanos = System.nanoTime() + task.delayNanos
      tasks.add(task)
      // sortBy is stable, so equal due times keep insertion order; the notify that follows wakes
      // waiters so they re-check a head that may now be earlier.
      tasks.sortBy { it.dueNanos }
      (this as Object).notifyAll()
    }
    /**
     * Sent to the backend after the lock is released.
     */
    backend.executor.execute(DispatchTask(16, this))
  }

  /**
   * The next due task, waiting until it is due; null when none is queued. The caller holds this
   * scheduler's monitor.
   */
  fun awaitNext(): ScheduledTask? {
    while (true) {
      val task = tasks.firstOrNull() ?: return null
      // Waits out the gap split into ms and ns, so 2,500,000 ns becomes wait(2, 500000), and loops
      // because a notify can end the wait early.
      val waitNanos = task.dueNanos - System.nanoTime()
      if (waitNanos <= 0L) {
        tasks.removeAt(0)
        return task
      }
      (this as Object).wait(waitNanos / 1_000_000L, (waitNanos % 1_000_000L).toInt())
    }
  }

  companion object {
    @JvmField
    val logger: Logger = Logger.getLogger(TaskScheduler::class.java.name)

    /**
     * With core size 0 and a SynchronousQueue, each task takes an idle thread or a new one; idle
     * threads end after 60 s, and all threads are daemons.
     */
    @JvmField
    val INSTANCE = TaskScheduler(
      Backend(ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue()) { runnable ->
        Thread(runnable, "TaskScheduler").apply { isDaemon = true }
      }),
    )

    @JvmStatic
    fun runTask(scheduler: TaskScheduler, task: ScheduledTask) {
      task.work.run()
    }
  }
}
