package norvora.util.xmlserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Documents, templates and a protocol client shared by the tests.
 */
final class TestSupport {

  /** The XML document of the tests */
  static final String kXml = "<letter><greeting>Hello, world</greeting></letter>";

  /** A template giving XSL formatting objects, for PDF and RTF */
  static final String kFoTemplate = "<xsl:stylesheet version=\"1.0\""
    + " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
    + " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">"
    + "<xsl:template match=\"/\"><fo:root><fo:layout-master-set>"
    + "<fo:simple-page-master master-name=\"p\"><fo:region-body/>"
    + "</fo:simple-page-master></fo:layout-master-set>"
    + "<fo:page-sequence master-reference=\"p\">"
    + "<fo:flow flow-name=\"xsl-region-body\"><fo:block>"
    + "<xsl:value-of select=\"/letter/greeting\"/>"
    + "</fo:block></fo:flow></fo:page-sequence></fo:root>"
    + "</xsl:template></xsl:stylesheet>";

  /** A template giving HTML, for HTML and TEXT */
  static final String kHtmlTemplate = "<xsl:stylesheet version=\"1.0\""
    + " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
    + "<xsl:template match=\"/\"><html><body><p>"
    + "<xsl:value-of select=\"/letter/greeting\"/>"
    + "</p></body></html></xsl:template></xsl:stylesheet>";

  /** The JOBS section naming the five generators */
  static final String kJobs = "<JOBS>"
    + "<JOB type=\"PDF\" direction=\"LTR\" class=\"norvora.util.xmlserver.PDFDocumentGenerator\"/>"
    + "<JOB type=\"PDF\" direction=\"RTL\" class=\"norvora.util.xmlserver.RenderXDocumentGenerator\"/>"
    + "<JOB type=\"RTF\" class=\"norvora.util.xmlserver.RTFDocumentGenerator\"/>"
    + "<JOB type=\"HTML\" class=\"norvora.util.xmlserver.HTMLDocumentGenerator\"/>"
    + "<JOB type=\"TEXT\" class=\"norvora.util.xmlserver.TEXTDocumentGenerator\"/>"
    + "</JOBS>";

  /**
   * Holds only static helpers and is never instantiated.
   */
  private TestSupport() {
  }

  /** Parses an XML string as the server does. */
  static Document parse(String xml) throws Exception {
    DOMParser parser = new DOMParser();
    // Parses without validation, as the server does when -validate is not given.
    parser.parse(new InputSource(new StringReader(xml)));
    return parser.getDocument();
  }

  /** Compiles a template. */
  static Transformer template(String xsl) throws Exception {
    return TransformerFactory.newInstance().newTransformer(
      new StreamSource(new StringReader(xsl)));
  }

  /** A job configuration of the given elements. */
  static XMLConfiguration job(String elements) throws Exception {
    return new XMLConfiguration(parse(
      "<XML_JOB_CONFIG>" + elements + "</XML_JOB_CONFIG>"));
  }

  /** A free port on this machine. */
  static int freePort() throws IOException {
    // Port 0 lets the system pick a free port. The socket is closed on return so the server can
    // bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /**
   * Builds a server from a configuration file in dir, through the command
   * line as XMLServer.main reads it, and runs it in a thread of its own.
   */
  static Thread startServer(File dir, String config, boolean validate)
    throws Exception {
    File file = new File(dir, "server.xml");
    Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
    // Goes through parseArgs so the tests exercise the same command line that main reads.
    XMLServerArgs args = XMLServer.parseArgs(validate
      ? new String[] {"-config", file.getPath(), "-validate"}
      : new String[] {"-config", file.getPath()});
    final XMLServer server = new XMLServer(args);
    // Closed here after the constructor, as main does.
    args.getConfigInputStream().close();
    Thread thread = new Thread(() -> {
      try {
        server.run();
      } catch (Exception e) {
        // A failure in run ends only this thread; the test sees it as missing replies.
        throw new RuntimeException(e);
      }
    });
    thread.start();
    return thread;
  }

  /**
   * Holds one conversation: sends the job configuration, then the template
   * and the XML document when asked for them. Returns the reply lines, with
   * the preview data as one line after its length.
   */
  static List<String> converse(int port, String config, String template,
    String xml) throws Exception {
    try (Socket socket = connect(port)) {
      // A 30-second read timeout makes a stuck server fail the test instead of hanging it.
      socket.setSoTimeout(30000);
      InputStream in = new BufferedInputStream(socket.getInputStream());
      OutputStream out = socket.getOutputStream();
      List<String> lines = new ArrayList<>();
      send(out, "<XML_JOB_CONFIG>" + config + "</XML_JOB_CONFIG>");
      for (String line = readLine(in); line != null; line = readLine(in)) {
        lines.add(line);
        // ITDXS253 asks for the template and ITDXS255 for the XML document.
        if (line.startsWith("ITDXS253")) {
          send(out, template);
        } else if (line.startsWith("ITDXS255")) {
          send(out, xml);
        } else if (line.startsWith("ITDXS257 LENGTH: ")) {
          // "ITDXS257 LENGTH: " is 17 characters, so the rest of the line is the byte count. read
          // may return fewer bytes, so it loops until all have arrived.
          byte[] data = new byte[Integer.parseInt(line.substring(17))];
          for (int n = 0; n < data.length;) {
            n += in.read(data, n, data.length - n);
          }
          lines.add(new String(data, StandardCharsets.ISO_8859_1));
        }
      }
      return lines;
    }
  }

  /** Connects, waiting for the server to listen. */
  private static Socket connect(int port) throws Exception {
    // Up to 101 attempts 100 ms apart, about ten seconds, because the server thread may not be
    // listening yet.
    for (int i = 0;; i++) {
      try {
        return new Socket("localhost", port);
      } catch (ConnectException e) {
        if (i == 100) {
          throw e;
        }
        Thread.sleep(100);
      }
    }
  }

  /** Sends one part, ended by a line holding a single dot. */
  private static void send(OutputStream out, String part) throws IOException {
    out.write((part + "\n.\n").getBytes(StandardCharsets.UTF_8));
    out.flush();
  }

  /** Reads a line, or null at the end of the stream. */
  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    // Reads byte by byte from the same stream so no bytes of the preview data after the length
    // line are buffered away.
    for (int c = in.read(); c != '\n'; c = in.read()) {
      if (c == -1) {
        // A partial last line is still returned; null comes only when the stream ends with nothing
        // read.
        return line.size() == 0 ? null : line.toString("UTF-8");
      }
      line.write(c);
    }
    return line.toString("UTF-8");
  }

  /** Waits up to ten seconds for a file in dir whose name starts so. */
  static File waitForFile(File dir, String prefix) throws Exception {
    // 100 tries 100 ms apart; null on timeout, which the callers assert against.
    for (int i = 0; i < 100; i++) {
      File[] files = dir.listFiles((d, name) -> name.startsWith(prefix));
      if (files != null && files.length > 0) {
        return files[0];
      }
      Thread.sleep(100);
    }
    return null;
  }
}
