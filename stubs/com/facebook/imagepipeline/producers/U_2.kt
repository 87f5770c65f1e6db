// Stand-in for Fresco's postprocessor consumer: its source ref, status, flags and postprocessing.
package com.facebook.imagepipeline.producers

import java.util.concurrent.Executor
import refs.ManagedRef

class U_2(@JvmField val k: Producer, private val postprocessor: (Any?) -> Any?, private val next: (ManagedRef, Int) -> Unit) {
  class Producer(@JvmField val d: Executor)

  @JvmField
  var g: ManagedRef? = null

  @JvmField
  var h = 0

  @JvmField
  var i = false

  @JvmField
  var j = false

  /**
   * Marks a pass running and says yes when the ref became dirty, no pass runs and it is valid.
   */
  fun q(): Boolean {
    if (j || !i || !ManagedRef.isValid(g)) return false
    j = true
    return true
  }

  companion object {
    /**
     * Postprocesses the ref's value and hands the result on.
     */
    @JvmStatic
    fun m(consumer: U_2, ref: ManagedRef?, status: Int) {
      val result = ManagedRef(consumer.postprocessor(ref!!.get()))
      try {
        consumer.next(result, status)
      } finally {
        result.close()
      }
    }
  }
}
