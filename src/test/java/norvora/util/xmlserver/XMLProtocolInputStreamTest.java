/*
 * Checks how XMLProtocolInputStream splits a byte stream into parts. A line holding only a dot
 * ends a part, and reads then return -1 until resetFakeEOF is called. A line starting with two
 * dots comes out with one.
 */
package norvora.util.xmlserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The line protocol's parts, each ended by a line holding a single dot.
 */
class XMLProtocolInputStreamTest {

  /** Reads up to the next end of a part. */
  private static String readPart(XMLProtocolInputStream in)
    throws IOException {
    ByteArrayOutputStream part = new ByteArrayOutputStream();
    // The four-byte buffer makes each part take several small reads.
    byte[] buffer = new byte[4];
    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
      part.write(buffer, 0, n);
    }
    return part.toString("UTF-8");
  }

  @Test
  void dotLinesEndPartsAndDoubledDotsGiveOneDot() throws IOException {
    XMLProtocolInputStream in = new XMLProtocolInputStream(
      new ByteArrayInputStream("one\r\n..two\n.\r\nthree.\n.\nfour"
        .getBytes(StandardCharsets.UTF_8)));
    // The ending dot line was ".\r\n"; the part keeps the newline before it, and the leading ".."
    // of "..two" became one dot.
    assertEquals("one\r\n.two\n", readPart(in));
    assertEquals(-1, in.read());
    in.resetFakeEOF();
    // A dot that is not alone on its line stays in the data.
    assertEquals("three.\n", readPart(in));
    in.resetFakeEOF();
    // The last part has no dot line, so the real end of the stream ends it, as isRealEOF then
    // reports.
    assertEquals("four", readPart(in));
    assertTrue(in.isRealEOF());
  }
}
