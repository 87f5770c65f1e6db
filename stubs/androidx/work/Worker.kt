// Stand-in for AndroidX WorkManager's Worker: doWork runs on the given executor and settles a future.
package androidx.work

import app.task.DispatchTask
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

abstract class Worker {
  class SettableFuture : CompletableFuture<Any?>() {
    fun set(result: Any?): Boolean = complete(result)

    fun setException(throwable: Throwable): Boolean = completeExceptionally(throwable)
  }

  @JvmField
  val future = SettableFuture()

  abstract fun doWork(): Any?

  fun startWork(executor: Executor): SettableFuture {
    // Unlike WorkManager, the caller supplies the executor.
    executor.execute(DispatchTask(0, this))
    return future
  }
}
