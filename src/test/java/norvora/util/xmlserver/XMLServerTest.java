/*
 * Starts one server for the whole class. It writes each document to a file in tmp, runs a cp
 * command that copies the file into out under a name built from %p, %u and %f, and caches
 * templates in cache. Each test opens its own connection through TestSupport.converse and gets
 * back the reply lines. File jobs are checked through the copies the command leaves in out, and
 * preview jobs through the data sent back.
 */
package norvora.util.xmlserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs sent to a running server that writes each document to a temporary
 * file and runs the server command on it.
 */
class XMLServerTest {

  @TempDir
  static File stDir;

  private static int stPort;

  private static File stTmp;

  private static File stOut;

  @BeforeAll
  static void startServer() throws Exception {
    stPort = TestSupport.freePort();
    stTmp = new File(stDir, "tmp");
    stOut = new File(stDir, "out");
    File cache = new File(stDir, "cache");
    // The three folders must be created fresh; if any mkdir fails, setup stops.
    assertTrue(stTmp.mkdir() && stOut.mkdir() && cache.mkdir());
    TestSupport.startServer(stDir, "<XML_SERVER_CONFIG><SERVER_PORT>" + stPort
      + "</SERVER_PORT><USE_PIPE>false</USE_PIPE><USE_TMP_FILE>true"
      + "</USE_TMP_FILE><TMP_DIRECTORY>" + stTmp + "</TMP_DIRECTORY>"
      + "<TMP_FILE_ROOT>job</TMP_FILE_ROOT><DEFAULT_USERNAME>nobody"
      + "</DEFAULT_USERNAME><SERVER_COMMAND>cp %d/%f " + stOut
      + "/%p_%u_%f</SERVER_COMMAND><USE_TEMPLATE_CACHE>true"
      + "</USE_TEMPLATE_CACHE><TEMPLATE_CACHE_DIR>" + cache
      + "</TEMPLATE_CACHE_DIR>" + TestSupport.kJobs + "</XML_SERVER_CONFIG>",
      false);
  }

  /** Sends a job whose configuration holds the given elements. */
  private static List<String> send(String config, String template,
    String xml) throws Exception {
    // Every job adds ENCODING UTF-8, matching the encoding converse uses to send its parts.
    return TestSupport.converse(stPort, config + "<ENCODING>UTF-8</ENCODING>",
      template, xml);
  }

  @Test
  void fileJobRunsTheServerCommandOnTheFile() throws Exception {
    List<String> lines = send("<JOB_TYPE>PDF</JOB_TYPE><PRINTER>lp1</PRINTER>"
      + "<USERNAME>ann</USERNAME><TEMPLATE_ID>-1</TEMPLATE_ID>",
      TestSupport.kFoTemplate, TestSupport.kXml);
    assertEquals("ITDXS221 GOODBYE", lines.get(lines.size() - 1));
    // The command names the copy lp1_ann_ followed by the file name, from %p lp1, %u ann and %f.
    // Waiting on that prefix finds it, since the copy may land after the goodbye.
    File copy = TestSupport.waitForFile(stOut, "lp1_ann_job");
    assertNotNull(copy);
    // Dropping the eight characters of "lp1_ann_" leaves the original file name, which is looked
    // up in tmp.
    File written = new File(stTmp, copy.getName().substring(8));
    assertTrue(written.getName().matches("job\\d+\\.pdf"));
    assertTrue(new String(Files.readAllBytes(written.toPath()), "ISO-8859-1")
      .startsWith("%PDF"));
  }

  @Test
  void lowerCaseFileJobIsServed() throws Exception {
    // The lower-case job type "text" is accepted. With no USERNAME sent, %u takes the default
    // "nobody".
    List<String> lines = send("<JOB_TYPE>text</JOB_TYPE><PRINTER>lower"
      + "</PRINTER><TEMPLATE_ID>-1</TEMPLATE_ID>",
      TestSupport.kHtmlTemplate, TestSupport.kXml);
    assertTrue(lines.contains("ITDXS256 RECEIVED XML DOCUMENT"), lines.toString());
    File copy = TestSupport.waitForFile(stOut, "lower_nobody_job");
    assertNotNull(copy);
    assertTrue(copy.getName().endsWith(".txt"));
  }

  @Test
  void previewJobReturnsTheDocument() throws Exception {
    List<String> lines = send("<JOB_TYPE>PDF</JOB_TYPE><PREVIEW/>"
      + "<TEMPLATE_ID>-1</TEMPLATE_ID>",
      TestSupport.kFoTemplate, TestSupport.kXml);
    // converse puts the preview bytes on their own line after the LENGTH line, so the order is the
    // sending reply, the length, the data, then the sent reply.
    int at = lines.indexOf("ITDXS257-SENDING PREVIEW");
    assertTrue(at > 0, lines.toString());
    assertTrue(lines.get(at + 1).startsWith("ITDXS257 LENGTH: "));
    assertTrue(lines.get(at + 2).startsWith("%PDF"));
    assertEquals("ITDXS258 SENT PREVIEW", lines.get(at + 3));
  }

  @Test
  void cachedTemplateIsNotAskedForAgain() throws Exception {
    // A template ID with a version and locale lets the server cache the template, so the first job
    // is asked to send it.
    String config = "<JOB_TYPE>TEXT</JOB_TYPE><PREVIEW/><TEMPLATE_ID>42"
      + "</TEMPLATE_ID><TEMPLATE_VER>1</TEMPLATE_VER><TEMPLATE_LOCALE>en"
      + "</TEMPLATE_LOCALE>";
    List<String> first = send(config, TestSupport.kHtmlTemplate,
      TestSupport.kXml);
    assertTrue(first.contains("ITDXS253 SEND DOCUMENT TEMPLATE"));
    // The second job offers text that is no template. It is never sent, because the server replies
    // ITDXS211 and the cached template still yields the greeting.
    List<String> second = send(config, "never sent", TestSupport.kXml);
    assertTrue(second.contains("ITDXS211 HAVE DOCUMENT TEMPLATE"));
    assertFalse(second.contains("ITDXS253 SEND DOCUMENT TEMPLATE"));
    assertTrue(second.contains("Hello, world"), second.toString());
  }

  @Test
  void errorReplies() throws Exception {
    // An unknown job element is refused, and its error is the line before ITDXS520 TERMINATING.
    List<String> lines = send("<BOGUS/>", "", "");
    assertEquals("ITDXS551-BAD JOB CONFIGURATION: "
      + XMLMessage.get("ERR_CFG_JOB_BAD_ELEMENT") + " \"BOGUS\".",
      lines.get(lines.size() - 2));
    assertEquals("ITDXS520 TERMINATING", lines.get(lines.size() - 1));

    // A template that is not XSL gives ITDXS552.
    lines = send("<JOB_TYPE>TEXT</JOB_TYPE><PREVIEW/><TEMPLATE_ID>-1"
      + "</TEMPLATE_ID>", "this is no template", TestSupport.kXml);
    assertTrue(lines.get(lines.size() - 2).startsWith(
      "ITDXS552-BAD DOCUMENT TEMPLATE: "), lines.toString());

    // Malformed XML gives ITDXS553.
    lines = send("<JOB_TYPE>TEXT</JOB_TYPE><PREVIEW/><TEMPLATE_ID>-1"
      + "</TEMPLATE_ID>", TestSupport.kHtmlTemplate, "<letter><open></letter>");
    assertTrue(lines.get(lines.size() - 2).startsWith(
      "ITDXS553-ERROR PROCESSING XML DOCUMENT: "), lines.toString());
  }

  @Test
  void validationRefusesAnUnknownElement(@TempDir File dir) {
    // With -validate, schema validation rejects BOGUS while parsing. The XMLServer constructor
    // then throws ERR_SVR_BAD_CONFIG followed by the parser's message, which names the element.
    XMLConfigException e = assertThrows(XMLConfigException.class,
      () -> TestSupport.startServer(dir, "<XML_SERVER_CONFIG><SERVER_PORT>1"
        + "</SERVER_PORT><BOGUS/></XML_SERVER_CONFIG>", true));
    assertTrue(e.getMessage().startsWith(XMLMessage.get("ERR_SVR_BAD_CONFIG")),
      e.getMessage());
    assertTrue(e.getMessage().contains("BOGUS"), e.getMessage());
  }
}
