/*
 * Runs a preview job of each document type in the same process, with no socket. The server
 * configuration is loaded once into XMLConfiguration's shared static state. Each test then builds
 * a job configuration and hands a compiled template and the sample XML to
 * XMLJobHandler.processJob, checking the bytes it returns.
 */
package norvora.util.xmlserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Preview jobs of each document type, through XMLJobHandler and the
 * generators that the server configuration names.
 */
class DocumentJobTest {

  @TempDir
  static File stDir;

  /** Where the RTL generator logs */
  private static File stRenderXLog;

  @BeforeAll
  static void configure() throws Exception {
    // The log path goes into RENDERX_LOGGING so that the right-to-left test can count the lines
    // written there.
    stRenderXLog = new File(stDir, "renderx.log");
    XMLConfiguration.processServerConfig(TestSupport.parse(
      "<XML_SERVER_CONFIG><SERVER_PORT>9070</SERVER_PORT>"
      + "<USE_TMP_FILE>true</USE_TMP_FILE><TMP_DIRECTORY>" + stDir
      + "</TMP_DIRECTORY><RENDERX_LOGGING>" + stRenderXLog
      + "</RENDERX_LOGGING>" + TestSupport.kJobs + "</XML_SERVER_CONFIG>"));
  }

  /** Runs a preview job and returns the document. */
  private static String preview(String type, String locale, String xsl)
    throws Exception {
    XMLConfiguration config = TestSupport.job("<JOB_TYPE>" + type
      + "</JOB_TYPE><TEMPLATE_LOCALE>" + locale
      + "</TEMPLATE_LOCALE><PREVIEW/>");
    byte[] doc = new XMLJobHandler(config, null).processJob(
      TestSupport.template(xsl), new InputStreamReader(
        new ByteArrayInputStream(TestSupport.kXml.getBytes("UTF-8")),
        "UTF-8"));
    // ISO-8859-1 maps every byte to one char, so binary PDF or RTF output survives as a string for
    // the prefix checks.
    return new String(doc, StandardCharsets.ISO_8859_1);
  }

  @Test
  void textJobGivesTheText() throws Exception {
    assertEquals("Hello, world",
      preview("TEXT", "en", TestSupport.kHtmlTemplate));
  }

  @Test
  void htmlJobGivesHtml() throws Exception {
    String html = preview("HTML", "en", TestSupport.kHtmlTemplate);
    assertTrue(html.contains("<p>Hello, world</p>"), html);
    assertFalse(html.startsWith("<?xml"), html);
  }

  @Test
  void rtfJobGivesRtf() throws Exception {
    String rtf = preview("RTF", "en", TestSupport.kFoTemplate);
    assertTrue(rtf.startsWith("{\\rtf"), rtf);
    assertTrue(rtf.contains("Hello, world"), rtf);
  }

  @Test
  void pdfJobGivesPdf() throws Exception {
    assertTrue(preview("PDF", "en", TestSupport.kFoTemplate)
      .startsWith("%PDF"));
  }

  @Test
  void rightToLeftPdfJobGoesToTheRtlGenerator() throws Exception {
    assertTrue(preview("PDF", "ar", TestSupport.kFoTemplate)
      .startsWith("%PDF"));
    // A second Arabic-locale job runs after the first, and the log must then hold exactly two
    // lines. This assumes one line per RTL PDF job, and it shows that the locale, not the job
    // type, picked the RenderX generator.
    preview("PDF", "ar", TestSupport.kFoTemplate);
    assertEquals(2, Files.readAllLines(stRenderXLog.toPath()).size());
  }
}
