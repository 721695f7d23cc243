package norvora.util.xmlserver;

import com.renderx.xep.FOTarget;
import com.renderx.xep.FOTransformer;
import com.renderx.xep.FormatterImpl;
import com.renderx.xep.lib.ConfigurationException;
import com.renderx.xep.lib.DefaultLogger;

import norvora.util.resources.GeneralConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class implements the asynchronous document generation functionality
 */
public class RenderXDocumentGenerator implements DocumentGenerator {

  // ___________________________________________________________________________
  // Constants

  /**
   * Key name for the configuration file path when creating a FormatterImpl.
   */
  private static final String kRenderXConfigPathKey = "CONFIG";

  /**
   * Logger instance
   */
  private static final Logger kLogger =
    Logger.getLogger(RenderXDocumentGenerator.class);

  // ___________________________________________________________________________
  // Class variables

  /**
   * An XEP formatter
   */
  private static FormatterImpl stXep;

  /**
   * XEP System id, the base to resolve paths from
   */
  private static String stSystemId;

  /**
   * The RenderX logger writing to the log file, opened once for all documents
   */
  private static com.renderx.xep.lib.Logger stFileLogger;

  /**
   * Initialize the static formatter. Failures are logged as warnings.
   */
  static {
    try {
      final String configPath = XMLConfiguration.getRenderXConfigurationFile();
      // getParent gives the directory of the configuration file, which is used as the base for
      // relative paths; it is computed before the empty check.
      stSystemId = new File(configPath).getParent();
      if (configPath != null && configPath.length() > 0) {
        final Properties xepProps = new Properties();
        xepProps.setProperty(kRenderXConfigPathKey, configPath);
        // If construction fails, the exception is only logged and stXep stays null, so later
        // generation fails.
        stXep = new FormatterImpl(xepProps);
      } else {
        stXep = new FormatterImpl();
      }
    } catch (final ConfigurationException e) {
      kLogger.warn("Could not create XEP formatter: " + e);
      kLogger.warn("Failed to create RenderXDocumentGenerator");
    }
  }

  /**
   * @return A RenderX logger
   */
  public com.renderx.xep.lib.Logger getLogger() {
    final String logIndicator = XMLConfiguration.getRenderXLogging();
    // The logging setting chooses the logger: "default" for the console logger, "null" to discard
    // messages, anything else is taken as a file path.
    if (logIndicator.equalsIgnoreCase("default")) {
      return new DefaultLogger();
    } else if (logIndicator.equalsIgnoreCase("null")) {
      return com.renderx.xep.lib.Logger.NULL_LOGGER;
    } else {
      // Assume a file path name
      try {
        synchronized (RenderXDocumentGenerator.class) {
          if (stFileLogger == null) {
            stFileLogger = new DefaultLogger(
              new OutputStreamWriter(
                new FileOutputStream(new File(logIndicator)), "UTF-8"));
          }
          return stFileLogger;
        }
      } catch (final IOException e) {
        // If the log file cannot be opened, rendering still goes ahead with the default logger.
        kLogger.warn("Failed to create com.renderx.xep.lib.Logger.", e);
      }
      kLogger.debug("Using com.renderx.xep.lib.DefaultLogger as the logger");
      return new DefaultLogger();
    }

  }

  /**
   * @see norvora.util.xmlserver.DocumentGenerator#generateDocument(javax.xml.transform.Transformer,
   * java.io.InputStreamReader, java.io.OutputStream)
   *
   * RenderX implementation.
   *
   * @param xslTemplate The XSL template to use
   * @param xmlDataStream The XML data (in a Reader)
   * @param docOutput An output stream to write the rendered document to
   * @throws XMLJobException Thrown if an error occurred
   */
  @Override
  public void generateDocument(final Transformer xslTemplate,
    final InputStreamReader xmlDataStream, final OutputStream docOutput)
    throws XMLJobException {

    final InputSource saxsrc = new InputSource(xmlDataStream);
    final SAXSource source = new SAXSource(saxsrc);
    // The system id lets relative references in the source resolve against the configuration
    // file's directory.
    source.setSystemId(stSystemId);
    final FOTransformer transformer =
      new FOTransformer(xslTemplate, stXep, getLogger());
    // The output is always PDF, whatever document the template produces.
    final FOTarget target = new FOTarget(docOutput, "PDF");
    try {
      transformer.transform(source, target);

    } catch (final TransformerException e) {

      if (e.getException() instanceof NullPointerException) {
        throw new XMLJobException(XMLMessage
          .get("ERR_JOB_RENDER_FAILURE"));
      } else {

        throw new XMLJobException(
          XMLMessage.get("ERR_JOB_RENDER_FAILURE")
              + GeneralConstants.kSpace + e.getMessage()
              + GeneralConstants.kPeriod + GeneralConstants.kSpace
              + e.getLocationAsString(), e);
      }
    } catch (final SAXException e) {
      throw new XMLJobException(
        XMLMessage.get("ERR_JOB_PARSE_PROBLEM"), e);
    } catch (final IOException e) {
      throw new XMLJobException(
        XMLMessage.get("ERR_JOB_IO_PROBLEM"), e);
    } finally {
      // cleanup runs on the shared static formatter after every call, whether it succeeded or
      // failed.
      stXep.cleanup();
    }
  }

  /**
   * @see norvora.util.xmlserver.DocumentGenerator#getFileExtension()
   *
   * Gets the file extension.
   *
   * @return the file extension of the generated document.
   */
  @Override
  public String getFileExtension() {
    return ".pdf";
  }

}
