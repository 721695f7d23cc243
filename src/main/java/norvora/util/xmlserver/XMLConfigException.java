package norvora.util.xmlserver;

/**
 * Checked exception carrying a message, with an optional cause.
 */
class XMLConfigException extends XMLException {

  private static final long serialVersionUID = 1L;

  /** Private constructor; the exception is not created without a message */
  private XMLConfigException(){};  
  

  /**
   * Creates a new XMLConfigException with the given message.
   * 
   * @param message message about this exception.
   */
  XMLConfigException(String message) {

    // The cause stays unset here.
    super(message);
  }

  /**
   * Creates a new XMLConfigException.  
   * 
   * @param message a string describing the exception
   * @param cause underlying cause of exception
   */
  public XMLConfigException(String message, Throwable cause) {
    super(message, cause);
  }

}
