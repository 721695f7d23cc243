package norvora.util.xmlserver;

/**
 * Utility methods for determining writing direction.
 */
final class XMLServerUtils {

  /**
   * Enum representing the two writing directions, 
   * left to right (LTR) and right to left (RTL)
   */
  enum WritingDirection {
    LTR, RTL
  };

  /**
   * List of the languages whose writing direction is
   * right to left.
   */
  private static final String[] kRTLLanguages = {
      "ar", "fa", "iw", "he", "ji", "yi", "ps", "ur"};

  /**
   * Private contructor to avoid initialisation.
   */
  private XMLServerUtils() {

  }

  /**
   * Checking if the language culture is one of the RTL
   * languages. It does it by checking if the list of RTL
   * languages has the language provided.
   * @param language the language code
   * @return true if the language is RTL and false otherwise
   */
  private static boolean isRTLLanguage(final String language) {
    for (int i = 0; i < kRTLLanguages.length; i++) {
      // The match ignores case, so "AR" counts as RTL. Only a bare language code matches, so a
      // full locale like "ar_SA" falls through to LTR. A null language never matches.
      if (kRTLLanguages[i].equalsIgnoreCase(language)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Return the writing direction based on the string
   * provided. It compares it with the toString
   * of the enum WritingDirections, basically being simple
   * string comparison.
   * @param writingDirection Writing direction to be converted from string
   * @return RTL if the string equals "RTL", otherwise left to
   *  right (LTR) for all other String values (such as null)
   */
  static WritingDirection transformWritingDirection(
      final String writingDirection) {
    if (writingDirection == null) {
      return WritingDirection.LTR;
    }
    // This comparison is case-sensitive: "rtl" gives LTR.
    return writingDirection.equals(WritingDirection.RTL.toString())
        ? WritingDirection.RTL : WritingDirection.LTR;
  }

  /**
   * Returns the writing direction based on the string
   * locale. The writing direction is dependent of the
   * locale provided.
   * @param locale the locale language code
   * @return RTL if the writing direction is right to left
   *         LTR if the writing direction is left to right
   */
  static WritingDirection getWritingDirectionBasedOnLocale(
      final String locale) {
    // A null locale is passed through and gives LTR.
    if (isRTLLanguage(locale)) {
      return WritingDirection.RTL;
    }
    return WritingDirection.LTR;

  }
}
