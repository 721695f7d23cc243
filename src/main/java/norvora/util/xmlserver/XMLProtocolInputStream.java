package norvora.util.xmlserver;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Private <code>InputStream</code> class used for protocol level issues.
 *
 */
class XMLProtocolInputStream extends FilterInputStream {

  /** Size of the read buffer. */
  private static final int kBufferSize = 8192;

  /** temp buffer */
  private final byte[] buffer = new byte[kBufferSize];

  /** Entry point in the buffer */
  private int position;
  /** The size of the buffer */
  private int size;

  /** start of line flag */
  private boolean startOfLine = true;

  /**
   * Fake EOF flag. On when the XML document buffer should see a fake EOF. Done
   * to allow for the "." single line EOF method for the current connection
   * streams.
   */
  private boolean fakeEof;

  /** Real EOF flag. */
  private boolean realEof;

  /** Flag to turn the trace mode on and off. */
  private final boolean traceOn = XMLConfiguration.isUsingTrafficTrace();

  /**
   * Creates a new instance for the passed in <code>InputStream</code> object.
   *
   * @param stream
   *        The InputStream
   */
  public XMLProtocolInputStream(InputStream stream) {
    super(stream);
  }

  /**
   * Not allowed to close externally.
   */
  public void close() {
    // Do nothing
  }

  /**
   * Returns <code>true</code> when a real EOF has been encountered on the
   * stream.
   *
   * @return <code>true</code> when a real EOF has been encountered on the
   *         stream.
   */
  public boolean isRealEOF() {
    return realEof;
  }

  /**
   * The entry point for all methods to read from the stream. Handles the
   * traffic trace and single line EOF reads.
   *
   * @return The read byte from the stream.
   * @throws IOException
   *         When there is an IO problem
   */
  public int read() throws IOException {
    // A line holding only a dot ends a section. The dot and its line ending are consumed, and -1
    // is returned until resetFakeEOF. A dot starting any other line is dropped, so "..x" reads as
    // ".x". Both \r and \n start a new line.
    int c = -1;
    if (!fakeEof) {
      c = readBuffered();
      if (traceOn) {
        System.out.print((char) c);
      }
    }
    if (c == -1 && !fakeEof) {
      // The underlying stream has ended
      fakeEof = true;
      realEof = true;
    } else if (c == '.' && startOfLine) {
      // Single line EOF custom protocol
      c = readBuffered(); // Move to next byte
      if (traceOn) {
        System.out.print((char) c);
      }
      if (c == '\r' || c == '\n') {
        if (c == '\r') {
          c = readBuffered(); // Seek out the \n
          if (traceOn) {
            System.out.print((char) c);
          }
        }
        fakeEof = true;
        startOfLine = true;
        c = -1;
      } else {
        startOfLine = false;
      }
    } else if (c == '\r' || c == '\n') {
      startOfLine = true;
    } else {
      startOfLine = false;
    }
    return c;
  }

  /**
   * Reads the next byte through the buffer. Does NOT allow for fake EOF's,
   * just returns real data for the current point in the stream. In general this
   * method is ONLY ever called by the method <code>read()</code>.
   *
   * @return The read byte from the stream.
   * @throws IOException
   *         When there is an IO problem
   */
  public int readBuffered() throws IOException {
    // Bytes are masked to 0..255 so that a 0xFF byte is not taken as end of stream. After the
    // wrapped stream ends, size is -1 and position never equals it, so no further read is
    // attempted.
    if (position < size) {
      return buffer[position++] & 0xFF;
    } else if (position == size) {
      // super.read goes to the wrapped stream, not to the overridden read in this class.
      size = super.read(buffer, 0, buffer.length);
      if (size != -1) {
        position = 0;
        return buffer[position++] & 0xFF;
      }
    }
    // Real EOF, something has broken.
    return -1;
  }

  /**
   * Reads a series of byte data. Does allow a fake EOF to be returned.
   *
   * @param b
   *        The byte array for the data
   * @return The number of bytes read from the stream
   * @throws IOException
   *         When there is an IO problem
   * @see InputStream.read(byte[])
   */
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  /**
   * Reads a series of byte data. Does allow a fake EOF to be returned.
   *
   * @param b
   *        The byte array for the data
   * @param off
   *        The starting position in the byte array
   * @param length
   *        The length of the data to read from the stream
   * @return The number of bytes read from the stream
   * @throws IOException
   *         When there is an IO problem
   * @see InputStream.read(byte[], int, int)
   */
  public int read(byte[] b, int off, int length) throws IOException {
    // Reads byte by byte through read so the dot line is honoured. Returns a short count when the
    // section ends mid-request, and -1 only if no byte was read. Otherwise it blocks until length
    // bytes arrive.
    int c = -1;
    int i;
    for (i = 0; i < length; i++) {
      c = read();
      if (c == -1) {
        if (i > 0) {
          return i;
        }
        return -1;
      } else {
        b[off + i] = (byte)c;
      }
    }
    return i;
  }

  /**
   * Closes the stream. This method allows an actual close to happen.
   * <strong>Should only be called by internal objects</strong>. If this method
   * is called the connection will be closed.
   *
   * @throws IOException
   *         When there is an IO problem
   */
  public void reallyClose() throws IOException {
    // Closes the wrapped streams and, with them, the socket input.
    super.close();
  }

  /**
   * Resets the fake EOF marker so that the client can start reading data
   * again.
   */
  public void resetFakeEOF() {
    // After a real end of stream, reads still return -1.
    fakeEof = false;
  }

}
