// Stand-in for AndroidX WorkManager's Worker: doWork runs on the given executor and settles a future.
package androidx.work

import app.task.DispatchTask
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

abstract class Worker {
  class SettableFuture : CompletableFuture<Any?>() {
    fun h(result: Any?): Boolean = complete(result)

    fun i(throwable: Throwable): Boolean = completeExceptionally(throwable)
  }

  @JvmField
  val w = SettableFuture()

  abstract fun g(): Any?

  fun startWork(executor: Executor): SettableFuture {
    executor.execute(DispatchTask(0, this))
    return w
  }
}
