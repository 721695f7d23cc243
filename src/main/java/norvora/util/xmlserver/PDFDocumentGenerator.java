package norvora.util.xmlserver;

import norvora.util.resources.GeneralConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.xml.sax.SAXException;

/**
 * This class implements the synchronous document generation functionality for
 * PDF documents.
 */
public class PDFDocumentGenerator implements DocumentGenerator {

  /**
   * An Apache FopFactory, which allows users to configure Fop.
   */
  private static FopFactory stFopFactory;

  /**
   * Initialises Fop.
   *
   * @throws XMLJobException
   */
  private static synchronized void initialiseFopFactory()
    throws XMLJobException {

    // Already initialised.
    if (stFopFactory != null) {
      return;
    }

    // The factory is built once and shared by every generator, RTF included, because the method is
    // synchronized and checks for an existing instance.
    stFopFactory = FopFactory.newInstance();
    // An empty configuration path means the factory keeps its default settings.
    if (!XMLConfiguration.getFOPConfigurationFile()
      .equals(GeneralConstants.kEmpty)) {
      File userConfigFile =
        new File(XMLConfiguration.getFOPConfigurationFile());

      try {
        // If loading the user configuration fails, the factory is still assigned, so later calls
        // return early and use it without that configuration.
        stFopFactory.setUserConfig(userConfigFile);
      } catch (SAXException e) {
        throw new XMLJobException(
          XMLMessage.get("ERR_JOB_PARSE_PROBLEM"), e);
      } catch (IOException e) {
        throw new XMLJobException(
          XMLMessage.get("ERR_JOB_IO_PROBLEM"), e);
      }
    }
  }

  /**
   * @see norvora.util.xmlserver.DocumentGenerator#generateDocument(javax.xml.transform.Transformer,
   * java.io.InputStreamReader, java.io.OutputStream)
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

    initialiseFopFactory();
    Fop fop;
    try {
      // The output format is chosen by the MIME type, which lets subclasses produce other formats
      // through the same code path.
      fop = stFopFactory.newFop(getMimeType(), docOutput);
    } catch (FOPException e) {
      throw new XMLJobException(
        XMLMessage.get("ERR_JOB_PARSE_PROBLEM"), e);
    }

    // The transform must emit XML formatting objects, which are fed as SAX events to the FOP
    // handler.
    xslTemplate.setOutputProperty("method", "xml");

    try {

      xslTemplate.transform(new StreamSource(xmlDataStream),
        new SAXResult(fop.getDefaultHandler()));
    } catch (TransformerException e) {

      // A wrapped NullPointerException gets only the generic failure text, with no cause message
      // or location.
      if (e.getException() instanceof NullPointerException) {
        throw new XMLJobException(
          XMLMessage.get("ERR_JOB_RENDER_FAILURE"));
      } else {

        throw new XMLJobException(
          XMLMessage.get("ERR_JOB_RENDER_FAILURE") +
          GeneralConstants.kSpace + e.getMessage() + GeneralConstants.kPeriod +
          GeneralConstants.kSpace + e.getLocationAsString(), e);
      }
    } catch (FOPException e) {
      throw new XMLJobException(e.getMessage(), e);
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

  /**
   * @return The mime type of the document generated. This method is defined
   * 'protected' so that it can be over-ridden by derived classes (e.g. to allow
   * this class to be reused to generate other mime types).
   */
  protected String getMimeType() {
    return "application/pdf";
  }

}
