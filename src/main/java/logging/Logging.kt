/*
 * Sends warnings straight to logcat and buffers other lines per file until flush.
 */
package logging

import android.util.Log
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object TaggedLog {
  fun warn(tag: String, format: String, vararg args: Any?) {
    Log.w(tag, String.format(format, *args))
  }
}

enum class LogLevel {
  Debug,
  Info,
  Warn,
  Error,
}

/**
 * Buffers log lines for its file; flush() appends them.
 */
class LogSink(val file: File) {
  private val lines = StringBuilder()

  fun add(line: String) {
    synchronized(lines) { lines.append(line).append('\n') }
  }

  fun flush() {
    synchronized(lines) {
      // Writes while holding the lock, so lines added meanwhile wait; if the write throws, the
      // buffer is kept for the next flush.
      file.appendText(lines.toString())
      lines.setLength(0)
    }
  }
}

class LogWriter(@JvmField val sinks: List<Any>) {
  fun write(tag: String, level: LogLevel, message: String) {
    // Every element must be a LogSink; each line reads like Warn/net: message, using the enum name
    // of the level.
    for (sink in sinks) {
      (sink as LogSink).add("$level/$tag: $message")
    }
  }
}

object LoggerRegistry {
  @JvmField
  val loggers = CopyOnWriteArrayList<Any>()
}
