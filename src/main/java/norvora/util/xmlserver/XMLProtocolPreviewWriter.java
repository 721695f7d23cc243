package norvora.util.xmlserver;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A <code>Writer</code> class for preview data sent on the same stream as the
 * protocol commands. A dot, ".", alone on a line marks the end of data in the
 * protocol, so every dot at the start of a line is written twice.
 */
class XMLProtocolPreviewWriter extends FilterWriter {

  /** Flag for start of line to do extra characters where needed. */
  private boolean startOfLine = true;

  /**
   * Creates a new instance.
   *
   * @param writer
   *        The <code>Writer</code> to wrap around
   */
  public XMLProtocolPreviewWriter(Writer writer) {
    super(writer);
  }

  /**
   * Not allowed to be closed externally
   */
  public void close() {
    // Do nothing
  }

  /**
   * Closes the stream. This method allows an actual close to happen.
   *
   * @throws IOException
   *         When the stream has problems.
   */
  public void reallyClose() throws IOException {
    super.close();
  }

  /**
   * <code>write</code> method.
   *
   * @param cBuf
   *        The array to extract the chars from
   * @param off
   *        Where to start from in the array
   * @param length
   *        The number of characters to read
   * @throws IOException
   *         When the stream has problems.
   * @see Writer.write(char[], int, int)
   */
  public void write(char[] cBuf, int off, int length) throws IOException {
    // Also stops at the end of the array, so an offset plus length past it writes what is there
    // without throwing.
    for (int i = off; i < off + length && i < cBuf.length; i++) {
      write(cBuf[i]);
    }
  }

  /**
   * <code>write</code> method.
   *
   * @param c
   *        The character to write.
   * @throws IOException
   *         When the stream has problems.
   * @see Writer.write(int)
   */
  public void write(int c) throws IOException {
    // Doubles a dot at the start of a line, so ".x" is sent as "..x" and a lone dot line cannot
    // end the data early. The protocol input stream drops the extra dot.
    if (c == '.' && startOfLine) {
      super.write('.');
      startOfLine = false;
    } else if (c == '\n' || c == '\r') {
      startOfLine = true;
    } else {
      startOfLine = false;
    }
    super.write(c);
  }

  /**
   * <code>write</code> method.
   *
   * @param string
   *        The string to write.
   * @param off
   *        The offset to begin from.
   * @param length
   *        The length of the string to copy in.
   * @throws IOException
   *         When the stream has problems.
   * @see Writer.write(String, int, int)
   */
  public void write(String string, int off, int length) throws IOException {
    // Routed through the char array form so that strings are escaped too.
    write(string.toCharArray(), off, length);
  }

}
