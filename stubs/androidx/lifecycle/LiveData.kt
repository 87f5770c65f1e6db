// Stand-in for AndroidX LiveData: postValue hands the newest value to the observers on the main thread.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper
import app.task.DispatchTask

interface C_2 {
  fun w(value: Any?)
}

open class LiveData<T> {
  @JvmField
  val a = Any()

  @JvmField
  @Volatile
  var f: Any? = k

  private val observers = ArrayList<C_2>()

  fun observe(observer: C_2) {
    observers.add(observer)
  }

  fun postValue(value: T) {
    val post: Boolean
    synchronized(a) {
      post = f === k
      f = value
    }
    if (post) Handler(Looper.getMainLooper()).post(DispatchTask(24, this))
  }

  fun i(value: T) {
    for (observer in observers) observer.w(value)
  }

  companion object {
    @JvmField
    val k = Any()
  }
}
