package sink

import java.io.BufferedOutputStream
import java.io.OutputStream

/**
 * Buffers the bytes written for a stream; flush() sends them.
 */
class BufferedOutput(out: OutputStream) : BufferedOutputStream(out)
