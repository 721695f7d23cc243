/*
 * Exercises the template cache after enabling it in the server configuration with its directory in
 * a temporary folder. A template added under an ID, version and locale can be found and fetched, a
 * different version is not found, and clearing the cache removes it. An ID holding a slash still
 * yields a template, but it is not found in the cache and no folder is made for it.
 */
package norvora.util.xmlserver;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The template cache, keyed by template ID, version and locale.
 */
class XSLTemplateCacheTest {

  /** A stream holding one template part */
  private static XMLProtocolInputStream templateStream() {
    // The template is followed by a line holding only a dot, giving one part.
    return new XMLProtocolInputStream(new ByteArrayInputStream(
      (TestSupport.kHtmlTemplate + "\n.\n").getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  void templatesAreCachedAndCleared(@TempDir File dir) throws Exception {
    XMLConfiguration.processServerConfig(TestSupport.parse(
      "<XML_SERVER_CONFIG><SERVER_PORT>9070</SERVER_PORT>"
      + "<USE_TMP_FILE>true</USE_TMP_FILE><TMP_FILE_ROOT>j</TMP_FILE_ROOT>"
      + "<USE_TEMPLATE_CACHE>true</USE_TEMPLATE_CACHE><TEMPLATE_CACHE_DIR>"
      + dir + "</TEMPLATE_CACHE_DIR></XML_SERVER_CONFIG>"));

    assertNotNull(XSLTemplateCache.addTemplate(
      templateStream(), "10", "2", "en", "UTF-8"));
    assertTrue(XSLTemplateCache.hasTemplate("10", "2", "en"));
    // The same ID and locale with another version is a miss.
    assertFalse(XSLTemplateCache.hasTemplate("10", "3", "en"));
    assertNotNull(XSLTemplateCache.getTemplate("10", "2", "en", "UTF-8"));

    XSLTemplateCache.clearCache();
    assertFalse(XSLTemplateCache.hasTemplate("10", "2", "en"));
    assertNull(XSLTemplateCache.getTemplate("10", "2", "en", "UTF-8"));

    assertNotNull(XSLTemplateCache.addTemplate(
      templateStream(), "a/b", "2", "en", "UTF-8"));
    // The slash ID is not cached, and no subfolder "a" appears under the cache folder.
    assertFalse(XSLTemplateCache.hasTemplate("a/b", "2", "en"));
    assertFalse(new File(dir, "a").exists());
  }
}
