package norvora.util.xmlserver;

/**
 * Exception raised when a document job cannot be served.
 */
public class XMLJobException extends XMLException {

  /** Serial version UID */
  private static final long serialVersionUID = 1L;

  /**
   * The constructor for the class.
   * @param message the exception message
   */
  public XMLJobException(String message) {
    super(message);
  }

  /**
   * The constructor for the class.
   * @param message the error message
   * @param cause the cause of the exception
   */
  public XMLJobException(String message, Throwable cause) {
    super(message, cause);
  }

}
