/*
 * Renders XML data as HTML by running the caller's XSL transformer straight from the input reader
 * into the output stream, after setting its output method to html with no XML declaration. Any
 * transform failure is turned into an XMLJobException, and the generated file is given the ".html"
 * extension.
 */
package norvora.util.xmlserver;

import norvora.util.resources.GeneralConstants;

import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * This class implements the document generation functionality for synchronous
 * HTML documents.
 */
public class HTMLDocumentGenerator implements DocumentGenerator {

  /**
   * {@inheritDoc}
   */
  @Override
  public void generateDocument(final Transformer xslTemplate,
    final InputStreamReader xmlDataStream, final OutputStream docOutput)
    throws XMLJobException {

    // These output properties stay set on the passed-in transformer after this call returns.
    xslTemplate.setOutputProperty("method", "html");
    xslTemplate.setOutputProperty(
      javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");

    try {

      xslTemplate.transform(new StreamSource(xmlDataStream),
        new StreamResult(docOutput));
    } catch (TransformerException e) {

      // When the wrapped cause is a NullPointerException, only the plain render-failure text is
      // reported and the cause is not chained.
      if (e.getException() instanceof NullPointerException) {
        throw new XMLJobException(
          XMLMessage.get("ERR_JOB_RENDER_FAILURE"));
      } else {

        // Other failures add the transformer's message and location to the render-failure text and
        // keep the exception as the cause.
        throw new XMLJobException(
          XMLMessage.get("ERR_JOB_RENDER_FAILURE") +
          GeneralConstants.kSpace + e.getMessage() + GeneralConstants.kPeriod +
          GeneralConstants.kSpace + e.getLocationAsString(), e);
      }
    }
  }

  /**
   * Gets the file extension.
   *
   * @return the file extension of the generated document.
   */
  @Override
  public String getFileExtension() {
    return ".html";
  }
}
