/*
 * Wraps an output stream in a buffer, so bytes written to sink() reach the stream only on flush or
 * when the buffer fills.
 */
package http2

import java.io.OutputStream
import sink.BufferedOutput

class FrameWriter(out: OutputStream) {
  private val sink = BufferedOutput(out)

  fun sink(): OutputStream = sink
}

class FrameConnection(@JvmField val writer: Any)
