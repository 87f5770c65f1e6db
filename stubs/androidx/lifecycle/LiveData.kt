// Stand-in for AndroidX LiveData: postValue hands the newest value to the observers on the main thread.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper
import app.task.DispatchTask

interface Observer {
  fun onChanged(value: Any?)
}

open class LiveData<T> {
  @JvmField
  val dataLock = Any()

  @JvmField
  @Volatile
  var pendingData: Any? = NOT_SET

  private val observers = ArrayList<Observer>()

  fun observe(observer: Observer) {
    observers.add(observer)
  }

  fun postValue(value: T) {
    val post: Boolean
    synchronized(dataLock) {
      post = pendingData === NOT_SET
      pendingData = value
    }
    if (post) Handler(Looper.getMainLooper()).post(DispatchTask(24, this))
  }

  /**
   * Unlike AndroidX, this skips the main-thread check and keeps no value.
   */
  fun setValue(value: T) {
    for (observer in observers) observer.onChanged(value)
  }

  companion object {
    @JvmField
    val NOT_SET = Any()
  }
}
