/*
 * Counts acquire and release calls itself, and sets the system lock to non-counted so that one
 * release frees it.
 */
package wakelock

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import app.task.DispatchTask

/**
 * A counted partial wake lock: the last release() lets it go, and a timeout forces it free.
 */
class WakeLockHolder(context: Context, val tag: String) {
  @JvmField
  val lock = Any()

  @JvmField
  var count = 0

  private val wakeLock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag)
    .apply { setReferenceCounted(false) }

  fun isHeld(): Boolean = wakeLock.isHeld

  fun acquire(timeoutMs: Long) {
    synchronized(lock) {
      count++
      wakeLock.acquire()
    }
    // Each acquire posts its own delayed task for this holder on the main looper.
    Handler(Looper.getMainLooper()).postDelayed(DispatchTask(1, this), timeoutMs)
  }

  fun release() {
    synchronized(lock) {
      // Two acquires followed by one release leave count at 1 and the lock held; extra releases at
      // 0 do nothing.
      if (count > 0 && --count == 0) wakeLock.release()
    }
  }

  fun forceRelease() {
    synchronized(lock) {
      count = 0
      wakeLock.release()
    }
  }
}
