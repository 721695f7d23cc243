package norvora.util.resources;

/**
 * This class contains all the general constants used throughout the code.
 */
  public final class GeneralConstants {

  /** Local host name */
  final public static String kLocalHost = "localhost";

  /**
   * New line string
   */
  final public static String kNewLine = "\n";

  /** New line character code */
  final public static char kNewLineCharacter = 10;

  /** Back space character */
  final public static char kBackSpaceCharacter = 8;

  /** Carriage return */
  final public static String kCarriageReturn = "\r";

  /** Carriage return character code */
  final public static char kCarriageReturnCharacter = 13;

  /** Form feed character code */
  final public static char kFormFeedCharacter = 12;

  /** Double quote character code */
  final public static char kDoubleQuoteCharacter = 34;

  /** Backslash character code */
  final public static char kBackSlashCharacter = 92;

  /** Back slash */
  final public static String kBackSlash = "\\";

  /** Tabulation string */
  final public static String kTab = "\t";

  /** Tabulation character code */
  final public static char kTabCharacter = 9;

  /** Percent character code */
  final public static char kPercentCharacter = 37;

  /** Percent String */
  final public static String kPercent = "%";

  /** Zero character */
  final public static char kZeroCharacter = '0';

  /** Zero string */
  final public static String kZero = "0";

  /** Floating point zero */
  final public static String kFloatingPointZero = "0.0";

  /** Nine character code */
  final public static char kNineCharacter = 57;

  /** Lower case a character code */
  final public static char kLowerACharacter = 97;

  /**
   * Punctuation
   */
  final public static String kEmpty = ""; // empty string

  /** Space character */
  final public static String kSpace = " ";

  /** Pipe symbol */
  final public static String kPipe = "|";

  /** Open bracket */
  final public static String kOpenBracket = "(";

  /** Close bracket */
  final public static String kCloseBracket = ")";

  /** Open curly brace */
  final public static String kOpenCurlyBrace = "{";

  /** Close curly brace */
  final public static String kCloseCurlyBrace = "}";

  /** Minus symbol */
  final public static String kMinus = "-";

  /** Minus character */
  final public static char kMinusChar = '-';

  /** Period */
  final public static String kPeriod = ".";

  /** Apostrophe */
  final public static String kApostrophe = "'";

  /** Apostrophe character */
  final public static char kApostropheCharacter = '\'';

  /** Two Apostrophes */
  final public static String kTwoApostrophes = "''";

  /** Double quote */
  final public static String kDoubleQuote = "\"";

  /** Escaped double quote */
  final public static String kEscapedDoubleQuote = "\\\"";

  /** Comma */
  final public static String kComma = ",";

  /** Comma character */
  final public static char kCommaChar = ',';

  /** Colon */
  final public static String kColon = ":";

  /** Equals sign */
  final public static String kEquals = "=";

  /** Ampersand sign */
  final public static String kAmpersand = "&";

  /**
   * Equals sign character constant.
   */
  final public static char kEqualsChar = '=';

  /**
   * Booleans
   */
  final public static String kTrue = "true";

  /** Yes */
  final public static String kYes = "yes";

  /** True beginning sentence */
  final public static String kTrueBeginSentence = "True";

  /** True as Letter */
  final public static String kTrueAsLetter = "Y";

  /** False as Letter */
  final public static String kFalseAsLetter = "N";

  /** True as number */
  final public static String kTrueAsNumber = "1";

  /** False as number */
  final public static String kFalseAsNumber = "0";

  /** False */
  final public static String kFalse = "false";

  /** False begining of sentence */
  final public static String kFalseBeginSentence = "False";

  /** Dollar sign */
  final public static String kDollar = "$";

  /** Asterisk */
  final public static String kAsterisk = "*";

  /** Hash symbol */
  final public static String kHash = "#";

  /** Forward slash */
  final public static String kForwardSlash = "/";

  /** Question mark */
  final public static String kQuestionMark = "?";

  /**
   * Forward Slash Character constant.
   */
  final public static char kForwardSlashChar = '/';

  /** Period Colon character constant */
  final public static char kPeriodColon = ':';

  /** Semi colon, a semi colon character */
  final public static String kSemiColon = ";";

  /** the semi colon */
  final public static char kSemiColonChar = ';';

  /** Period character */
  final public static char kPeriodChar = '.';

  /** Dollar character */
  final public static char kDollarChar = '$';

  /** Space Character */
  final public static char kSpaceChar = ' ';

  /** Underscore Character */
  final public static char kUnderScoreChar = '_';

  /** Underscore String */
  final public static String kUnderScoreString = "_";

  /** Default user name -- used as the default user if not set. */
  final public static String kDefaultUserName = "unauthenticated";

  /**
   * This is a string that we use to test / represent a null string.
   *
   * If we accidentally pass in this string somewhere we may want a warning.
   *
   */
  final public static String kNull = "null";

  /**
   * Open Square Brace
   */
  final public static String kOpenSquareBrace = "[";

  /**
   * Close Square Brace
   */
  final public static String kCloseSquareBrace = "]";

  /**
   * Rose qualified operation name suffix for the case where the operation
   * has no parameters.
   */
  final public static String kOperationParentheses = "()";

  /**
   * The Rose qualified operation name separator.
   */
  final public static String kRoseQualifiedNameSeparator = "::";

  /**
   * Start trace marker
   */
  final public static String kStartTraceMarker = "--> ";

  /** Arrow mark */
  final public static String kArrowMark = "->";

  /** End trace marker */
  final public static String kEndTraceMarker = "<--- ";

  /** Name of the system property holding the class path */
  final public static String kSystemClasspathPropertyName = "java.class.path";

  /** UTF-8 character encoding name */
  final public static String kUTF8 = "UTF-8";

  // Server domain type names
  final public static String kDomainTypeSvrUnboundedString =
    "SVR_UNBOUNDED_STRING";

  /**
   * Domain type names are matched as exact strings, so case and underscores must stay as written;
   * renaming one here changes which domain it matches.
   */
  final public static String kDomainTypeSvrChar = "SVR_CHAR";

  final public static String kDomainTypeSvrFrequency = "SVR_FREQUENCY";

  final public static String kDomainTypeSvrDate = "SVR_DATE";

  final public static String kDomainTypeSvrDateTime = "SVR_DATETIME";

  final public static String kDomainTypeSvrBlob = "SVR_BLOB";

  /**
   * The sized integer names carry their width in bits, eight, sixteen, thirty-two and sixty-four,
   * and are kept apart from the unsized SVR_INT name.
   */
  final public static String kDomainTypeSvrInt8 = "SVR_INT8";

  final public static String kDomainTypeSvrInt16 = "SVR_INT16";

  final public static String kDomainTypeSvrInt32 = "SVR_INT32";

  final public static String kDomainTypeSvrInt64 = "SVR_INT64";

  final public static String kDomainTypeSvrInt = "SVR_INT";

  final public static String kDomainTypeSvrUniqueID = "SVR_UNIQUE_ID";

  final public static String kDomainTypeSvrBoolean = "SVR_BOOLEAN";

  final public static String kDomainTypeSvrOctet = "SVR_OCTET";

  final public static String kDomainTypeSvrShort = "SVR_SHORT";

  final public static String kDomainTypeSvrUShort = "SVR_USHORT";

  final public static String kDomainTypeSvrLong = "SVR_LONG";

  final public static String kDomainTypeSvrULong = "SVR_ULONG";

  final public static String kDomainTypeSvrFloat = "SVR_FLOAT";

  final public static String kDomainTypeSvrDouble = "SVR_DOUBLE";

  final public static String kDomainTypeSvrMoney = "SVR_MONEY";

  final public static String kDomainTypeSvrString = "SVR_STRING";

  /**
   * Code table domains are named apart from plain strings even though both hold text values.
   */
  final public static String kDomainTypeSvrCodetable = "SVR_CODETABLE";

  // Internal package names
  final public static String kInternalWorkflowPackage =
    "norvora.util.internal.workflow";

  /**
   * These package names are built as the workflow base package plus a sub-package suffix; keep
   * them in step if the base name changes.
   */
  final public static String kInternalWorkflowIntfPackage =
    "norvora.util.internal.workflow.intf";

  final public static String kInternalWorkflowFactPackage =
    "norvora.util.internal.workflow.fact";

  final public static String kInternalWorkflowImplPackage =
    "norvora.util.internal.workflow.impl";

  /**
   * The deferred processing package follows the same base plus "intf" pattern as the workflow
   * names.
   */
  final public static String kInternalDPPackage =
    "norvora.util.internal.deferredprocessing";

  final public static String kInternalDPIntfPackage =
    "norvora.util.internal.deferredprocessing.intf";

  /**
   * RPX expansion property used for tests
   */
  public final static String kInternalRpxProperty =
    "norvora.test.db.rpx.expansion";

  /**
   * message temporary directory location to delete old files
   */
  final public static String kMessageTempDirectory = "temp";

  /**
   * Null day of week mask
   */
  final public static int kNullDayOfWeekMask = 0;

  /**
   * Monday mask
   */
  final public static int kMondayMask = 1;

  /**
   * Tuesday mask
   */
  final public static int kTuesdayMask = 2;

  /**
   * Wednesday mask
   */
  final public static int kWednesdayMask = 4;

  /**
   * Thursday mask
   */
  final public static int kThursdayMask = 8;

  /**
   * Friday mask
   */
  final public static int kFridayMask = 16;

  /**
   * Saturday mask
   */
  final public static int kSaturdayMask = 32;

  /**
   * Sunday mask
   */
  final public static int kSundayMask = 64;

  /**
   * Each day
   */
  final public static int kEachdayMask = 201;

  /**
   * Week day
   */
  final public static int kWeekdayMask = 202;

  /**
   * Week end day
   */
  final public static int kWeekenddayMask = 203;

  /**
   * Batch internal
   */
  final public static String kBatchInternal = "batch";

  /**
   * Online internal
   */
  final public static String kOnlineInternal = "online";

  /**
   * Deferred internal
   */
  final public static String kDeferredInternal = "deferred";

  /**
   * Other internal
   */
  final public static String kOtherInternal = "other";

  /**
   * RMI method suffix
   */
  final public static String kRMIMethodSuffix = "RMI";

  /**
   * Bindings file prefix
   */
  final public static String kBindingsFilePrefix = "file:";

  /**
   * Java temporary directory location
   */
  final public static String kJavaTempDirLocation = "java.io.tmpdir";

  /**
   * Java home property
   */
  final public static String kJavaHomeProperty = "java.home";

  /*
   * Greater than
   */
  final public static String kGreaterThan = ">";

  /*
   * Less than
   */
  final public static String kLessThan = "<";

  // True as the letter T.
  final public static String kTrueLetter = "T";

  // False as the letter F.
  final public static String kFalseLetter = "F";

  // The Constant represents system line separator.
  final public static String kLineSeparator =
    System.getProperty("line.separator");

  /**
   * Specifies where the resource bundles are exists
   */
  final public static String kDataManagerResourceBundlePackage =
    "norvora.util.tools.datamanager.";

  /**
   * DDL mapping properties file name for the DB2.
   */
  final public static String kDDLMappingsDB2 = "DDLMappingsDB2";

  /**
   * DDL mapping properties file name for the Oracle.
   */
  final public static String kDDLMappingsORA = "DDLMappingsORA";

  /**
   * DDL mapping properties file name for the SQS.
   */
  final public static String kDDLMappingsSQS = "DDLMappingsSQS";

  /**
   * DDL mapping properties file name for the z/OS DB2.
   */
  final public static String kDDLMappingsZOS = "DDLMappingsZOS";

  /**
   * DDL mapping properties file name for the z/OS (using bigint) DB2.
   */
  final public static String kDDLMappingsZOSBigint = "DDLMappingsZOS" + "-"
      + "BIGINT";

  /**
   * DDL mapping properties file name for the H2.
   */
  final public static String kDDLMappingsH2 = "DDLMappingsH2";

  /**
   * Resource string for the small string limit specifier.
   */
  final public static String kDDLSmallStringLimitResource =
    "stringSmallLengthLimitSpecifier";

  /**
   * Resource string for the middle string limit specifier.
   */
  final public static String kDDLMediumStringLimitResource =
    "stringMediumLengthLimitSpecifier";

  /**
   * Database type - z/OS.
   */
  final public static String kZos = "z/OS";

  /**
   * Private constructor. A utility class with only static methods and fields.
   */
  private GeneralConstants() {

  }

}
