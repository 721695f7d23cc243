package norvora.util.xmlserver;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class that aids in retrieving messages from the resource bundle for the
 * XML server.
 */
final class XMLMessage {

  /** The properties file for all messages for the XML server */
  private static final String kXmlMsgResource
    = "norvora.util.xmlserver.XMLMessages";

  /**
   * Disallow creation.
   */
  private XMLMessage() {
  }

  /**
   * Retrieves the message for the defined ID in the properties file using the
   * set default locale.
   *
   * @param messageID
   *        The message key.
   * @return A string representation of the message for the defined ID.
   */
  public static String get(String messageID) {
    // Never throws for a missing bundle or key. It returns an error text naming the message ID, so
    // callers can log the result directly. ResourceBundle caches loaded bundles, so the lookup on
    // each call does not reload the file.
    String message = null;
    ResourceBundle bundle = null;
    try {
      bundle = ResourceBundle.getBundle(
        kXmlMsgResource);
    } catch (MissingResourceException e) {
      message = "ERROR: Missing message resource file for "
        + messageID + ".";
    }
    if (message == null && bundle != null) {
      try {
        message = bundle.getString(messageID);
      } catch (MissingResourceException e) {
        message = "ERROR: Message "
          + messageID + " not found in resource file.";
      }
    } else if (message == null) {
      message = "ERROR: Message " + messageID + " not found in resource file.";
    }
    return message;
  }

}
