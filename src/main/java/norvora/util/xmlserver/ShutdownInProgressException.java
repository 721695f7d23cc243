package norvora.util.xmlserver;

/**
 * This exception is thrown if the server is in the shutdown sequence
 */
public class ShutdownInProgressException extends Exception {

  /**
   * Serial version identifier for this revision of the class.
   */
  private static final long serialVersionUID = 1L;
}
