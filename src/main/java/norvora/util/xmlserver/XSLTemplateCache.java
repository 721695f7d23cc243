package norvora.util.xmlserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * Template cache for storing XSL templates in the form of
 * javax.xml.transform.Templates objects.
 * <p>
 * Hides the caching details from the caller (i.e. knows how to cache).
 * Throws an XSLCacheException if something goes wrong.
 * <p>
 * Note: Designed to be used in a stateless fashion.  Each function call
 * (addTemplate) can carry out independently of any other function
 * calls.
 * @see javax.xml.transform.Templates
 */
final class XSLTemplateCache {

  /**
   * Keyed by the full cache file path. Every access to this map and to the files is made under the
   * class lock, because HashMap is not thread-safe.
   */
  private static Map<String, Templates> stTemplatesCache = new HashMap<String, Templates>();

  /**
   * Private constructor.
   * <p>
   * Ensures this class is not instantiated.
   */
  private XSLTemplateCache() {

    // Ensures this class is not instantiated
  }

  /**
   * Adds template to the template cache if caching is configured. Then returns
   * a new XSL template object in either case.
   *
   * @param inputStream
   *          the stream which contains the new template
   * @param templateID
   *          the template ID
   * @param templateVer
   *          the template version
   * @param templateLocale
   *          the template locale
   * @param encoding
   *          the output encoding
   * @throws XSLCacheException
   *           exception occurred while accessing the cache
   * @return javax.xml.transform.Transformer
   *           instance based on the given template
   */
  static Transformer addTemplate(XMLProtocolInputStream inputStream,
      String templateID, String templateVer, String templateLocale,
      String encoding) throws XSLCacheException {

    if (inputStream == null || templateID == null || templateVer == null
        || templateLocale == null) {
      // Locale, version and ID are all part of the cache file name, so a null in any one is
      // rejected before any work starts.
      throw new XSLCacheException(
          XMLMessage.get("WRN_CACHE_NULL_POINTER"));
    }

    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    // The template is compiled straight from the stream when there is no usable ID ("-1"), caching
    // is off, or the name parts would form a path rather than a plain file name.
    if (templateID.equals(XMLConnectionHandler.kNullTemplate)
        || !XMLConfiguration.isUsingTemplateCache()
        || !hasPlainFileName(templateID, templateVer, templateLocale)) {

      // no template ID given, caching disabled or the template details do
      // not form a plain file name, cannot use cache
      try {
        Transformer transformer = transformerFactory
            .newTransformer(new StreamSource(inputStream));
        inputStream.close();
        return transformer;
      } catch (TransformerConfigurationException e) {
        throw new XSLCacheException(
            e.getMessage() + ". " + e.getLocationAsString(), e);
      }

    } else {
      // templateID != -1 && useTemplateCache = true (caching mode)
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      // The stream is read fully into memory first, because its bytes are used twice: once to
      // write the file and once to compile the template.
      try {
        // transfers the whole input stream to the buffer
        for (int c = inputStream.read(); c != -1; c = inputStream.read()) {
          buffer.write(c);
        }
        buffer.close();
        inputStream.close();
      } catch (java.io.IOException e) {
        inputStream.close();
        throw new XSLCacheException(e.getMessage(), e);
      }
      String tmpFileName = getTemplateFileName(templateID, templateVer,
          templateLocale);
      try {
        Templates templates;
        // The file write and the map update happen under one lock, so a concurrent getTemplate
        // never sees the file without its entry, or the entry without its file.
        synchronized (XSLTemplateCache.class) {
          // writes buffer content to a file with the name generated above
          writeByteArrayOutputStreamToFile(tmpFileName, buffer, encoding);
          // The template is compiled from the in-memory bytes, not the file just written, so the
          // file's encoding does not affect this compile.
          templates = transformerFactory.newTemplates(
              new StreamSource(new ByteArrayInputStream(
              buffer.toByteArray())));
          stTemplatesCache.put(tmpFileName, templates);
        }
        // A new Transformer is made per call, because Templates can be shared between threads
        // while a Transformer cannot.
        return templates.newTransformer();
      } catch (TransformerConfigurationException e) {
        throw new XSLCacheException(
            e.getMessage() + ". " + e.getLocationAsString(), e);
      }
    }
  }

  /**
   * Writes all bytes from given ByteArrayOutputStream to new instance of
   * PrintStream and closes it.
   *
   * @param fileName
   *          output filename
   * @param data
   *          the ByteArrayOutputStream to be written
   * @param encoding
   *          the output encoding
   * @throws XSLCacheException
   *           on error.
   */
  private static void writeByteArrayOutputStreamToFile(String fileName,
      ByteArrayOutputStream data, String encoding) throws XSLCacheException {

    OutputStream ps = null;

    try {
      // The file is opened before any write, so a bad path or an unknown encoding fails before any
      // bytes are written.
      ps = new PrintStream(new FileOutputStream(fileName), true, encoding);
    } catch (FileNotFoundException e) {
      throw new XSLCacheException(e.getMessage(), e);
    } catch (SecurityException e) {
      throw new XSLCacheException(e.getMessage(), e);
    } catch (UnsupportedEncodingException e) {
      throw new XSLCacheException(e.getMessage(), e);
    }

    try {
      data.writeTo(ps);
      // A PrintStream keeps its write errors to itself, so they are asked for
      if (((PrintStream) ps).checkError()) {
        throw new IOException(
            XMLMessage.get("ERR_CACHE_WRITE") + " " + fileName);
      }
    } catch (IOException e) {
      throw new XSLCacheException(e.getMessage(), e);
    } finally {
      try {
        // ps is never null here, because every failure to open it threw above.
        ps.close();
      } catch (IOException e) {
        throw new XSLCacheException(e.getMessage(), e);
      }
    }
  }

  /**
   * Clears the cache (deletes all files on disk and memory).
   */
  static void clearCache() {

    File tmpDir = new File(XMLConfiguration
        .getTemplateCacheDir());
    // The directory is listed outside the lock. listFiles returns null if the directory is missing
    // or cannot be read.
    File tmpFiles[] = tmpDir.listFiles(new FilenameFilter() {

      // only filter *.xsl
      @Override
      public boolean accept(File dir, String name) {

        return name.endsWith(".xsl");
      }
    });

    synchronized (XSLTemplateCache.class) {

      if (tmpFiles != null) {
        for (int i = 0; i < tmpFiles.length; i++) {
          tmpFiles[i].delete();
        }
      }
      // The memory cache is cleared even when no files were found or a delete failed.
      stTemplatesCache.clear();
    }
  }

  /**
   * Returns the template with the specified parameters. Returns null if
   * no cached template file exists for them.
   *
   * @param templ_id
   *          the template id
   * @param templ_ver
   *          the template version
   * @param templ_loc
   *          the template locale
   * @param encoding
   *          encoding of the input stream
   * @throws XSLCacheException
   *           exception occured while accessing the cache
   * @return javax.xml.transform.Transformer
   *           instance based on the given template
   */
  static Transformer getTemplate(String templ_id, String templ_ver,
      String templ_loc, String encoding) throws XSLCacheException {

    String tmpFileName;

    // The file's existence is checked outside the lock, so a concurrent clearCache can remove it
    // after this check; reading it then fails with an XSLCacheException.
    if (!hasTemplate(templ_id, templ_ver, templ_loc)) {
      return null;
    }

    try {

      tmpFileName = getTemplateFileName(templ_id, templ_ver, templ_loc);

      Templates templates;
      synchronized (XSLTemplateCache.class) {
        templates = stTemplatesCache.get(tmpFileName);

        // A file that exists with no map entry (for example from an earlier run) is compiled from
        // disk once, then cached.
        if (templates == null) {
          FileInputStream in = new FileInputStream(tmpFileName);
          try {
            templates = TransformerFactory.newInstance().newTemplates(
                new StreamSource(new InputStreamReader(in, encoding)));
          } finally {
            try {
              in.close();
            } catch (IOException e) {
              throw new XSLCacheException(e.getMessage(), e);
            }
          }
          stTemplatesCache.put(tmpFileName, templates);
        }
      }
      return templates.newTransformer();
    } catch (FileNotFoundException e) {
      throw new XSLCacheException(e.getMessage(), e);
    } catch (UnsupportedEncodingException e) {
      throw new XSLCacheException(e.getMessage(), e);
    } catch (TransformerConfigurationException e) {
      throw new XSLCacheException(
          e.getMessage() + ". " + e.getLocationAsString(), e);
    }

  }

  /**
   * Returns the filename for the cached template
   *
   * @param templateID
   *          the template id
   * @param templateVer
   *          the template version
   * @param templateLocale
   *          the template locale
   * @return the template file name
   */
  private static String getTemplateFileName(String templateID,
      String templateVer, String templateLocale) {

    // Built in the order ID, locale, version, so ID "10", locale "en", version "2" gives
    // "10_en_2.xsl".
    String tmpFileName = templateID + "_" + templateLocale + "_" + templateVer
        + ".xsl";

    // This avoids a doubled separator when the configured directory already ends with one.
    if (XMLConfiguration.getTemplateCacheDir().endsWith(File.separator)) {
      return XMLConfiguration.getTemplateCacheDir() + tmpFileName;
    } else {
      return XMLConfiguration.getTemplateCacheDir()
          + File.separator + tmpFileName;
    }
  }

  /**
   * Returns true if the cache has the template
   * requested (by template id version and locale).
   *
   * @param templateID
   *          the template id
   * @param templateVer
   *          the template version
   * @param templateLocale
   *          the template locale
   * @return true if the template exist, false otherwise
   */
  static boolean hasTemplate(String templateID, String templateVer,
      String templateLocale) {

    // Names that would reach outside the cache directory count as not cached.
    if (!hasPlainFileName(templateID, templateVer, templateLocale)) {
      return false;
    }
    File f = new File(getTemplateFileName(templateID, templateVer,
        templateLocale));
    return f.exists();
  }

  /**
   * Returns true if the template id, version and locale form a single file
   * name within the template cache directory.
   *
   * @param templateID
   *          the template id
   * @param templateVer
   *          the template version
   * @param templateLocale
   *          the template locale
   * @return true if the name contains no directory components
   */
  private static boolean hasPlainFileName(String templateID,
      String templateVer, String templateLocale) {

    String name = templateID + "_" + templateLocale + "_" + templateVer
        + ".xsl";
    // The name is rejected if it contains either kind of slash or a NUL character, or if File
    // would strip any directory part from it. So ID "..", locale "en", version "1" gives
    // ".._en_1.xsl", which passes, while ID "a/b" fails.
    return name.indexOf('/') < 0 && name.indexOf('\\') < 0
        && name.indexOf('\0') < 0 && name.equals(new File(name).getName());
  }

}
