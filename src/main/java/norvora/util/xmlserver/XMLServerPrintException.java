package norvora.util.xmlserver;

/**
 * Exception raised by the print service.
 */
public class XMLServerPrintException extends XMLException {

  /** Serial version UID */
  private static final long serialVersionUID = 1L;

  /** 
   * The constructor for the class.
   */
  public XMLServerPrintException() {
    // No message or cause is set, so callers catching this see only the exception type.
    super();
  }

  /** 
   * The constructor for the class. 
   * @param message the exception message
   */
  public XMLServerPrintException(String message) {
    super(message);
  }

  /**
   * The constructor for the class.
   * @param message the error message
   * @param cause the cause of the exception
   */
  public XMLServerPrintException(String message, Throwable cause) {
    // Keeping the cause lets the underlying failure's stack trace be logged together with this
    // one.
    super(message, cause);
  }

}
