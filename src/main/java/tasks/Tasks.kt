/*
 * Callback shapes for success, failure and cancellation, and a source that completes a future.
 */
package tasks

import java.util.concurrent.CompletableFuture

interface OnSuccessCallback {
  fun onSuccess(result: Any?)
}

interface OnFailureCallback {
  fun onFailure(e: Exception)
}

interface OnCanceledCallback {
  fun onCanceled()
}

/**
 * Completes its task once; a second result is refused.
 */
class ResultSource {
  val task = CompletableFuture<Any?>()

  fun setResult(result: Any?) {
    // A second call throws IllegalStateException, even when it passes the same value.
    check(task.complete(result)) { "Task is already complete" }
  }
}
