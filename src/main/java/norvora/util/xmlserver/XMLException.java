package norvora.util.xmlserver;

/**
 * Checked base of the exceptions raised by the XML server.
 */
public class XMLException extends Exception {

  /** Serial version UID */
  private static final long serialVersionUID = 1L;

  /**
   * The constructor for the class.
   */
  public XMLException() {
    super();
  }

  /**
   * The constructor for the class.
   * @param message the exception message
   */
  public XMLException(String message) {
    super(message);
  }

  /**
   * The constructor for the class.
   * @param message the error message
   * @param cause the cause of the exception
   */
  public XMLException(String message, Throwable cause) {
    super(message, cause);
  }

}
