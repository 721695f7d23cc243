package norvora.util.xmlserver;

/**
 * A wrapper for any exception which occurs during caching of XSL templates.
 */
class XSLCacheException extends XMLException {

  /** Serial version UID */
  private static final long serialVersionUID = 1L;

  /**
   * The constructor for the class.
   */
  public XSLCacheException() {
    super();
  }

  /**
   * The constructor for the class.
   * @param message the exception message
   */
  public XSLCacheException(String message) {
    // Only the message is kept; no cause is attached.
    super(message);
  }

  /**
   * The constructor for the class.
   * @param message the error message
   * @param cause the cause of the exception
   */
  public XSLCacheException(String message, Throwable cause) {
    // Wraps an underlying transform or I/O failure and keeps it as the cause.
    super(message, cause);
  }

}
