/*
 * Renders XML data as plain text by running the caller's XSL transformer from the input reader
 * into the output stream, with the output method set to text, no XML declaration and no
 * indentation. A transform failure becomes an XMLJobException, and the generated file gets the
 * ".txt" extension.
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
 * Text (txt) documents.
 */
public class TEXTDocumentGenerator implements DocumentGenerator {

  /**
   * {@inheritDoc}
   */
  @Override
  public void generateDocument(final Transformer xslTemplate,
    final InputStreamReader xmlDataStream, final OutputStream docOutput)
    throws XMLJobException {

    xslTemplate.setOutputProperty("method", "text");
    xslTemplate.setOutputProperty(
      javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
    // Setting indent to no asks the transformer not to insert whitespace of its own into the text.
    xslTemplate.setOutputProperty("indent", "no");
    try {

      xslTemplate.transform(new StreamSource(xmlDataStream),
        new StreamResult(docOutput));
    } catch (TransformerException e) {

      // A wrapped NullPointerException yields only the plain render-failure message, with no cause
      // attached.
      if (e.getException() instanceof NullPointerException) {
        throw new XMLJobException(
          XMLMessage.get("ERR_JOB_RENDER_FAILURE"));
      } else {

        // Any other failure appends the transformer's message and location after the
        // render-failure text and keeps the original exception as the cause.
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
    return ".txt";
  }
}
