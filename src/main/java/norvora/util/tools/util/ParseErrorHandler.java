package norvora.util.tools.util;

import java.io.File;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * This class provides deafult error handling for Java's SAXParser class.
 */
public class ParseErrorHandler implements ErrorHandler {

  /**
   * Message between mensage text and line being parsed
   */
  private static final String kAtLine = " at line ";

  /**
   * What warning was encountered during parsing. Set to null when no warning
   * occurred.
   */
  private String parseWarning;

  /**
   * What error was encountered during parsing. Set to null when no error
   * occurred.
   */
  private String parseError;

  /**
   * The file being parsed
   */
  private final String fileBeingParsed;

  /**
   * Constructor requires that we know the file being parsed so that it can
   * provide convenient error detection
   */
  public ParseErrorHandler(File theFile) {

    // A null file fails here at construction, before any parse starts.
    fileBeingParsed = theFile.getAbsolutePath();

  }

  // javadoc inherited
  @Override
  public void error(SAXParseException parseException) {

    // Only the most recent error is kept; an earlier error is overwritten by a later one in the
    // same parse.
    parseError = parseException.getLocalizedMessage() + kAtLine
        + parseException.getLineNumber() + " in " + fileBeingParsed;
  }

  /**
   * Receive notification of a non-recoverable error.
   *
   * Error handler to report errors and warnings
   *
   */
  @Override
  public void fatalError(SAXParseException parseException) {

    // Fatal errors share the error slot, so getError cannot tell a fatal error from a recoverable
    // one.
    parseError = parseException.getLocalizedMessage() + kAtLine
        + parseException.getLineNumber() + " in " + fileBeingParsed;
  }

  /**
   * Receive notification of a warning.
   *
   * Error handler to report errors and warnings
   *
   */
  @Override
  public void warning(SAXParseException parseException) {

    // Warnings go in their own slot and never clear or replace a recorded error.
    parseWarning = parseException.getLocalizedMessage() + kAtLine
        + parseException.getLineNumber() + " in " + fileBeingParsed;
  }

  /**
   * @return the last warning reported, or null if none occurred.
   */
  public String getWarning() {

    return parseWarning;
  }

  /**
   * @return the last error reported, or null if none occurred.
   */
  public String getError() {

    return parseError;
  }
}
