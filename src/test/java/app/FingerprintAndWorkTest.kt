/*
 * Robolectric tests of the fingerprint dialog's state handling and reset, LiveData posting, Worker
 * futures, and the delegate holder's database build and migration.
 */
package app

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.biometric.FingerprintDialogFragment
import androidx.biometric.R
import androidx.lifecycle.Observer
import androidx.lifecycle.LiveData
import androidx.work.Worker
import app.delegate.DelegateHolder
import app.notifee.core.database.NotifeeCoreDatabase
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FingerprintAndWorkTest {
  private val context = RuntimeEnvironment.getApplication()
  private val mainLooper = shadowOf(Looper.getMainLooper())
  private val touchIcon = R.drawable.fingerprint_dialog_fp_icon

  @Test
  fun stateChangeSwapsIconOnlyForNamedTransitionsColoursHelpTextAndPushesResetBack() {
    val fragment = FingerprintDialogFragment(context)
    val holder = DelegateHolder(fragment)
    val error = R.drawable.fingerprint_dialog_error
    // Each case is the previous state, the new state and the expected icon, which is null where
    // the transition shows no icon.
    val cases = listOf(Triple(0, 1, touchIcon), Triple(1, 2, error), Triple(2, 1, touchIcon), Triple(1, 3, touchIcon),
      Triple(0, 2, null), Triple(3, 1, null), Triple(2, 2, null))
    for ((from, to, icon) in cases) {
      fragment.viewModel.fingerprintDialogPreviousState = from
      // Cleared first, so a case that sets no icon reads as null.
      fragment.fingerprintIcon.setImageDrawable(null)
      holder.onChanged(to)
      assertEquals(icon, fragment.fingerprintIcon.drawable?.let { shadowOf(it).createdFromResId })
      // The previous state advances only when an icon was set.
      assertEquals(if (icon == null) from else to, fragment.viewModel.fingerprintDialogPreviousState)
      // State 2 colours the help text as an error; any other state uses the normal colour.
      assertEquals(if (to == 2) fragment.errorTextColor else fragment.normalTextColor, fragment.helpMessageView.currentTextColor)
      mainLooper.idleFor(Duration.ofMillis(1500))
    }
    // Help text stays unset until 2000 ms after the last change, which holds only if each change
    // pushes the pending reset back.
    mainLooper.idleFor(Duration.ofMillis(499))
    assertNull(fragment.viewModel.helpText)
    mainLooper.idleFor(Duration.ofMillis(1))
    assertNotNull(fragment.viewModel.helpText)
  }

  @Test
  fun resetRunnableReturnsDialogToTouchSensorStateUnlessDetached() {
    val fragment = FingerprintDialogFragment(context)
    // Run by hand, the reset restores state 1, the touch icon and the sensor prompt.
    fragment.resetDialogRunnable.run()
    mainLooper.idle()
    assertEquals(1, fragment.viewModel.fingerprintDialogPreviousState)
    assertEquals(touchIcon, shadowOf(fragment.fingerprintIcon.drawable).createdFromResId)
    assertEquals("Touch the fingerprint sensor", fragment.viewModel.helpText)
    val detached = FingerprintDialogFragment(context)
    // After detach, running the reset posts nothing and sets no help text.
    detached.onDetach()
    detached.resetDialogRunnable.run()
    assertTrue(mainLooper.isIdle)
    assertNull(detached.viewModel.helpText)
  }

  @Test
  fun postedValuesReachObserversOnceAndOnlyTheNewest() {
    val liveData = LiveData<Int>()
    val seen = ArrayList<Any?>()
    liveData.observe(object : Observer { override fun onChanged(value: Any?) { seen.add(value) } })
    liveData.postValue(1)
    // Two posts made before the looper runs collapse into one delivery of the newer value.
    liveData.postValue(2)
    // Nothing arrives until the main looper runs.
    assertTrue(seen.isEmpty())
    mainLooper.idle()
    liveData.postValue(3)
    mainLooper.idle()
    assertEquals(listOf(2, 3), seen)
  }

  @Test
  fun workerFutureGetsResultOrThrowable() {
    val executor = Executors.newSingleThreadExecutor()
    val done = object : Worker() { override fun doWork() = "done" }
    done.startWork(executor)
    assertEquals("done", done.future.get(5, SECONDS))
    val error = Error("failed")
    val failing = object : Worker() { override fun doWork(): Any? = throw error }
    failing.startWork(executor)
    // The failure surfaces as an ExecutionException whose cause is the thrown Error itself.
    assertSame(error, assertThrows(ExecutionException::class.java) { failing.future.get(5, SECONDS) }.cause)
    executor.shutdown()
  }

  @Test
  fun notifeeHolderBuildsDatabaseOnceMigratingVersionOneFile() {
    val file = context.getDatabasePath("notifee_core_database")
    file.parentFile!!.mkdirs()
    // A version 1 file that has the table but lacks with_alarm_manager, so opening it must migrate
    // it.
    SQLiteDatabase.openOrCreateDatabase(file, null).use {
      it.execSQL("CREATE TABLE work_data (id TEXT PRIMARY KEY NOT NULL, notification BLOB, trigger BLOB)")
      it.version = 1
    }
    // Clears the cached holder so that getInstance builds a new one.
    DelegateHolder.instance = null
    NotifeeCoreDatabase.k = null
    val holder = DelegateHolder.getInstance(context)
    val dao = NotifeeCoreDatabase.k.p()
    assertSame(dao, holder.target)
    // A second call returns the same holder.
    assertSame(holder, DelegateHolder.getInstance(context))
    DelegateHolder.instance = null
    // A new holder still gets the same dao, so the database object is not rebuilt.
    assertSame(dao, DelegateHolder.getInstance(context).target)
    assertEquals(2, dao.db.version)
    // rawQuery throws on an unknown column, so this passes only if the migration added the column.
    dao.db.rawQuery("SELECT with_alarm_manager FROM work_data", null).close()
  }
}
