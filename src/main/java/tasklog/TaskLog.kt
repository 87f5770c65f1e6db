/*
 * Logs task events at FINE, which java.util.logging's default INFO level hides.
 */
package tasklog

import java.util.logging.Level
import scheduler.ScheduledTask
import scheduler.TaskScheduler

object TaskLog {
  fun log(task: ScheduledTask, queue: String, message: String) {
    TaskScheduler.logger.log(Level.FINE, queue + " " + message + ": " + task.name)
  }

  /**
   * 1,234,567 ns gives 1.235 ms, formatted in the default locale.
   */
  fun formatDuration(nanos: Long): String = String.format("%.3f ms", nanos / 1_000_000.0)
}
