// Stand-in for Fresco's postprocessor producer and its consumer: source ref, status, flags and postprocessing.
package com.facebook.imagepipeline.producers

import java.util.concurrent.Executor
import refs.ManagedRef

class PostprocessorProducer(@JvmField val executor: Executor) {
  class PostprocessorConsumer(
    @JvmField val producer: PostprocessorProducer,
    private val postprocessor: (Any?) -> Any?,
    private val next: (ManagedRef, Int) -> Unit,
  ) {
    @JvmField
    var sourceImageRef: ManagedRef? = null

    @JvmField
    var status = 0

    @JvmField
    var isDirty = false

    @JvmField
    var isPostProcessingRunning = false

    /**
     * Marks a pass running and says yes when the ref became dirty, no pass runs and it is valid.
     */
    fun setRunningIfDirtyAndNotRunning(): Boolean {
      // Unlike Fresco, there is no check that the consumer is closed.
      if (isPostProcessingRunning || !isDirty || !ManagedRef.isValid(sourceImageRef)) return false
      isPostProcessingRunning = true
      return true
    }

    companion object {
      /**
       * Postprocesses the ref's value and hands the result on.
       */
      @JvmStatic
      fun doPostprocessing(consumer: PostprocessorConsumer, ref: ManagedRef?, status: Int) {
        // Unlike Fresco, postprocessor errors are thrown, not reported as failures.
        val result = ManagedRef(consumer.postprocessor(ref!!.get()))
        try {
          consumer.next(result, status)
        } finally {
          result.close()
        }
      }
    }
  }
}
