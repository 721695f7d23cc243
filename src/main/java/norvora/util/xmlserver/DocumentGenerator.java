package norvora.util.xmlserver;

import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.xml.transform.Transformer;

/**
 * Generates one type of document from an XML document and an XSL template.
 * The implementations are named by class in the <code>JOBS</code> section of
 * the server configuration.
 */
public interface DocumentGenerator {

  /**
   * Generates the document and writes it to the output stream.
   *
   * @param xslTemplate The XSL template to use
   * @param xmlDataStream The XML data (in a Reader)
   * @param docOutput An output stream to write the rendered document to
   * @throws XMLJobException Thrown if an error occurred
   */
  void generateDocument(Transformer xslTemplate,
    InputStreamReader xmlDataStream, OutputStream docOutput)
    throws XMLJobException;

  /**
   * Gets the file extension.
   *
   * @return the file extension of the generated document, such as ".pdf".
   */
  String getFileExtension();

}
