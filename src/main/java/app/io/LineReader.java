package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads '\n'-terminated lines from a stream through one buffer. Only UTF-8 is accepted. readLine
 * and close lock on the stream, so a close cannot interleave with a read.
 */
class LineReader implements Closeable {
  private final InputStream inputStream;
  private final Charset charset;
  private byte[] buffer;
  private int bufferPos;
  private int bufferLimit;

  // Delegates to LineReader(InputStream, int, Charset) with an 8192-byte buffer.
  // Throws NullPointerException if in or charset is null.
  // Throws IllegalArgumentException if the Charset is not CharsetConstants.UTF_8.
  public LineReader(InputStream inputStream, Charset charset) {
    this(inputStream, 8192, charset);
  }

  // 读取input stream到buffer中，到达流末尾时抛出EOFException
  private void fillBuffer() throws IOException {
    // bufferPos and bufferLimit change only after a successful read. At end of stream they keep
    // their previous values.
    int read = inputStream.read(buffer, 0, buffer.length);
    if (read == -1) {
      throw new EOFException();
    } else {
      bufferPos = 0;
      bufferLimit = read;
    }
  }

  /**
   * Closes the reader and the underlying input stream. Once the reader has been
   * closed, further readLine() invocations will throw an IOException.
   * Closing a previously closed reader has no effect.
   */
  @Override
  public void close() throws IOException {
    synchronized (inputStream) {
      if (buffer != null) {
        buffer = null;
        inputStream.close();
      }
    }
  }

  /**
   * Reports whether the end of the input was reached while reading a line.
   */
  public boolean isEndOfInput() {
    // -1 is set only before a refill for a line that spans the buffer. It stays only if that
    // refill hits end of stream.
    return bufferLimit == -1;
  }

  /**
   * 使用该reader的字符集从这个reader读取一行
   * <p>
   * 根据读取的内容块（丢弃换行符）返回该行，
   * 一行是以 '\n' 或 "\r\n" 结尾
   *
   * @return the contents of the line in a string, not including line-termination characters.
   * Throws EOFException if the end of the stream is reached before the line ends.
   * Throws IOException if the reader is closed or some other I/O error occurs.
   */
  public String readLine() throws IOException {
    synchronized (inputStream) {
      if (buffer == null) {
        throw new IOException("LineReader is closed");
      }

      // Refill the buffer once it has been consumed.
      if (bufferPos >= bufferLimit) {
        fillBuffer();
      }

      // Search for \n.
      for (int i = bufferPos; i != bufferLimit; i++) {
        // Byte-wise matching works because '\n' and '\r' are single bytes in UTF-8 and never occur
        // inside a multibyte character.
        char c = (char) buffer[i];
        if (c == '\n') {
          int lineEnd = i;
          // The i != bufferPos check keeps lineEnd - 1 inside the current line.
          if (i != bufferPos && (char) buffer[lineEnd - 1] == '\r') {
            lineEnd--;
          }
          // Example: buffer "ab\r\ncd" with bufferPos 0 finds '\n' at 3. lineEnd becomes 2, the
          // result is "ab", and bufferPos becomes 4.
          String result = new String(buffer, bufferPos, lineEnd - bufferPos, charset.name());
          // Skip the newline character.
          bufferPos = i + 1;
          return result;
        }
      }

      // The line continues past the buffer; collect it in a growing stream.
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bufferLimit - bufferPos + 80) {
        @Override
        public String toString() {
          // Drops a '\r' just before the '\n', even if it arrived in an earlier chunk.
          int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
          try {
            return new String(buf, 0, length, charset.name());
          } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this is unreachable.
            throw new AssertionError(e);
          }
        }
      };
      while (true) {
        // The unread tail must be saved before fillBuffer overwrites the buffer.
        outputStream.write(buffer, bufferPos, bufferLimit - bufferPos);
        // Mark unfilled.
        bufferLimit = -1;
        fillBuffer();
        // Search for \n.
        for (int i = bufferPos; i != bufferLimit; i++) {
          byte c = buffer[i];
          if (c == '\n') {
            int bytesFound = i - bufferPos;
            // Skipped when '\n' is the first byte of the new chunk.
            if (i != bufferPos) {
              outputStream.write(buffer, bufferPos, bytesFound);
            }
            bufferPos = i + 1;
            return outputStream.toString();
          }
        }
      }
    }
  }

  /**
   * Constructs a new {@code LineReader} with the specified capacity.
   *
   * @param in       the {@code InputStream} to read data from.
   * @param capacity the capacity of the buffer.
   * @param charset  the encoding used to decode byte arrays as received from the input
   *                 stream.
   * @throws NullPointerException     if {@code in} or {@code charset} is null.
   * @throws IllegalArgumentException if {@code capacity} is negative, or
   *                                  if the charset is not {@code CharsetConstants.UTF_8}.
   */
  public LineReader(InputStream in, int capacity, Charset charset) {
    if (in == null || charset == null) {
      // Throwing null raises a NullPointerException.
      throw null;
    }
    if (capacity < 0) {
      throw new IllegalArgumentException("capacity <= 0");
    }
    // Restricting to UTF-8 is what lets the byte-wise newline search decode lines correctly.
    if (!(charset.equals(java.nio.charset.StandardCharsets.UTF_8))) {
      throw new IllegalArgumentException("Unsupported encoding");
    }
    this.inputStream = in;
    this.charset = charset;
    this.buffer = new byte[capacity];
  }
}
