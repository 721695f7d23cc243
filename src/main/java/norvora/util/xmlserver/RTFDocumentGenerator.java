package norvora.util.xmlserver;

/**
 * This class implements the asynchronous document generation functionality for
 * RTF Documents.
 */
public class RTFDocumentGenerator extends PDFDocumentGenerator {

  /**
   * {@inheritDoc}
   */
  @Override
  public String getFileExtension() {
    // Rendering is inherited from the PDF generator; only the extension and the MIME type differ.
    return ".rtf";
  }

  /**
   * @return The MIME type for a RTF document.
   */
  @Override
  protected String getMimeType() {
    return "application/rtf";
  }

}
