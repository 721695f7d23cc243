package norvora.util.xmlserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class object contains server configuration or job specific
 * information. Its access methods are designed to be called from any classes
 * that need to process configuration.
 * 
 */
public class XMLConfiguration {

  /**
   * Job type for creating files in Portable Document Format (PDF).
   * 
   */
  static final String kJobTypePDF = "PDF";

  /**
   * Job type for creating files in HyperText Markup Language (HTML) format.
   * 
   */
  static final String kJobTypeHTML = "HTML";

  /**
   * Job type for creating files in plain text format.
   * 
   */
  static final String kJobTypeTEXT = "TEXT";

  /**
   * Job type for creating files in Rich Text Format (RTF).
   * 
   */
  static final String kJobTypeRTF = "RTF";

  /**
   * Log4j logger for this class.
   */
  private final static Logger kLogger
    = Logger.getLogger(XMLConfiguration.class);

  /**
   * The seed used for creating unique tmp file names.
   */
  private static int stTmpFileNameSeed = 0;

  /**
   * The template cache directory.
   */
  private static String stTemplateCacheDir = "";

  /**
   * The directory where the temporary files will be created.
   */
  private static String stTmpDirectory = "";

  /**
   * The root to the temporary file name.
   */
  private static String stTmpFileRoot = "";

  /**
   * The command which will be used to spawn a second process to print the
   * file to a printer.
   */
  private static String stServerCommand = "";

  /**
   * The configuration file to use for Apache FOP.
   */
  private static String stFOPConfigFile = "";
  
  /**
   * Default printer to use when printing the PDF.
   */
  private static String stDefaultPrinterName = "";

  /**
   * Default paper tray to use when printing the PDF.
   */
  private static String stDefaultPaperTray = "";

  /**
   * Default user name to used when printing the PDF.
   */
  private static String stDefaultUserName = "";

  /**
   * Default email address used when emailing the PDF.
   */
  private static String stDefaultEmailAddress = "";

  /**
   * Contains the fully qualified path of the RenderX configuration file.
   */
  private static String stRenderXConfigFile = "";
  
  /**
   * Contains the fully qualified path of the RenderX logging file.
   */
  private static String stRenderXLogging = "";

  /**
   * The port number on which the server will listen for incoming job
   * requests.
   */
  private static int stServerPort;

  /**
   * Indicates that the XML documents should be streamed to a printer command
   * for printing.
   */
  private static boolean stUsingPipe;

  /**
   * Indicates that the XML documents should be generated into docs written to
   * temporary files.
   */
  private static boolean stUsingTmpFile;

  /**
   * Indicates that the Apache FOP/RenderX write information to stderr.
   */
  private static boolean stUsingStderrSink;

  /**
   * Indicates that the Apache FOP write information to stdout.
   */
  private static boolean stUsingStdoutSink;

  /**
   * Indicates that the XML documents should be produced using the template
   * cache.
   */
  private static boolean stUsingTemplateCache;

  /**
   * Indicates that the template caches are flushed periodically.
   */
  private static boolean stClearTemplateCache;

  /**
   * Indicates that the request messages are appended to a trace file.
   */
  private static boolean stUsingTrafficTrace;

  /**
   * The number of threads in the thread pool to process client requests.
   */
  private static int stThreadPoolSize = 10;

  /**
   * The queue size of the thread pool.
   */
  private static int stThreadPoolQueueSize = 400;

  /**
   * The SO timeout for socket connections.
   */
  private static int stSoTimeout = 60000;

  /**
   * The statistics folder.
   */
  private static String stStatisticsFolder;

  /**
   * Map type names to the correct implementation class.
   */
  private static Map<String, DocumentGenerator> stJobType
    = new HashMap<>();

  /**
   * The printer name used to print the PDF.
   */
  private String jobPrinterName = "";

  /**
   * The paper tray used when printing the PDF.
   */
  private String jobPaperTray = "";

  /**
   * The username used with the PDF. *
   */
  private String jobUserName = "";

  /**
   * The output job type. PDF is assumed by default.
   */
  private String jobType = kJobTypePDF; // Default the job type...

  /**
   * The email address used with the PDF.*
   */
  private String jobEmailAddress = ""; // Default is no address...

  /**
   * The name of the temporary file used to create the job.
   */
  private String jobTmpFileName = ""; // Default is no file...

  /**
   * The assigned template id from the server edit database.
   */
  private String jobTemplateID = "";

  /**
   * The assigned template locale from the server edit database.
   */
  private String jobTemplateLocale = "";

  /**
   * The template version to use with the XML file.
   */
  private String jobTemplateVer = "";

  /**
   * The encoding to use during the conversion process.
   */
  private String jobEncoding = "";

  /**
   * Indicates that the generated document will only be previewed.
   */
  private boolean jobPreview;

  /**
   * Indicates that the server is requested to shut down.
   */
  private boolean shutdown;

  /**
   * Construct the configuration class with data validated from the input
   * stream.
   * 
   * @param jobConfig
   * 
   * @exception XMLConfigException
   */
  XMLConfiguration(Document jobConfig)
    throws XMLConfigException {

    // Load this instance from the XML file stream.
    processJobConfig(jobConfig);
  }

  /**
   * Simple utility method to extract an elements data value from the
   * configuration file. If the elements data field in the example....
   * 
   * <XML_SERVER_CONFIG> <SERVER_PORT>5555</SERVER_PORT> </XML_SERVER_CONFIG>
   * 
   * the form would be "5555".
   * 
   * @param elem
   * 
   * @return String of the elements data value
   */
  private static String extractElementTextValue(Element elem) {

    // Only direct text children are joined. Text inside nested elements is ignored, and CDATA
    // sections have their own node type, so they are skipped as well. Text split by a comment, as
    // in "55<!-- -->55", is joined to "5555".
    NodeList nodeList = elem.getChildNodes();
    boolean foundTextNode = false;
    StringBuffer text = new StringBuffer();

    for (int i = 0; i < nodeList.getLength(); i++) {
      if (nodeList.item(i).getNodeType() == Node.TEXT_NODE) {
        if (foundTextNode) {
          text.append(((Text) nodeList.item(i)).getData());
        } else {
          foundTextNode = true;
          text.append(((Text) nodeList.item(i)).getData());
        }
      }
    }

    if (text.length() == 0) {
      return "";
    } else {
      // Whitespace is trimmed only at the two ends of the joined text, so "<SERVER_PORT> 5555
      // </SERVER_PORT>" yields "5555", which Integer.parseInt accepts.
      return text.toString().trim();
    }

  }

  /**
   * Access method to retrieve the location of the Apache FOP configuration
   * file.
   * 
   * @return The fully qualified path of the FOP configuration file.
   */
  public static String getFOPConfigurationFile() {

    return stFOPConfigFile;
  }

  /**
   * Access method to retrieve the location of the RenderX configuration file.
   * 
   * @return The fully qualified path of the RenderX configuration file.
   */
  public static String getRenderXConfigurationFile() {

    return stRenderXConfigFile;
  }
  
  /**
   * Access method to retrieve the location of the RenderX logging folder.
   * 
   * @return The fully qualified path of the RenderX logging folder
   */
  public static String getRenderXLogging() {

    return stRenderXLogging;
  }

  /**
   * Assess method to retrieve the email address use with the Apache FOP
   * PDFPrinter of the PDF.
   * 
   * @return The email address of the PDF.
   */
  private String getEmailAddress() {

    if (jobEmailAddress.equals("")) {
      return stDefaultEmailAddress;
    } else {
      return this.jobEmailAddress;
    }
  }

  /**
   * Access method to retrieve the encoding of the XML file to be processed.
   * 
   * @return The encoding of the XML document.
   */
  public String getEncoding() {

    return this.jobEncoding;
  }

  // Getter methods...

  /**
   * Access method to retrieve the job output mime type of the current
   * request.
   * 
   * @return String conversion type of the current file being converted.
   */
  String getJobType() {

    // An empty JOB_TYPE element falls back to PDF. Otherwise the type is returned as sent, without
    // upper-casing.
    if (jobType.equals("")) {
      return kJobTypePDF;
    } else {
      return this.jobType;
    }
  }
  
  /**
   * Returns the DocumentGenerator for the given job type.
   */
  DocumentGenerator getJobImpl(String jobType) {

    // The lookup is case-sensitive and keys were stored upper-cased, so callers must pass an
    // upper-case key, as getTmpFileName does.
    return stJobType.get(jobType);
  }

  /**
   * Access method to retrieve the paper tray name of the PDF.
   * 
   * @return The paper tray of the PDF.
   */
  private String getPaperTray() {

    if (jobPaperTray.equals("")) {
      return stDefaultPaperTray;
    } else {
      return this.jobPaperTray;
    }
  }

  /**
   * Access method to retrieve the printer name of the PDF.
   * 
   * @return The printer name of the PDF.
   */
  private String getPrinterName() {

    if (jobPrinterName.equals("")) {
      return stDefaultPrinterName;
    } else {
      return this.jobPrinterName;
    }
  }

  /**
   * Access method to retrieve the server job command with substitution
   * processed.
   * 
   * @return String server command with the substitutions processed.
   * 
   * @exception XMLConfigException
   */
  String getServerCommand()
    throws XMLConfigException {

    return processServerCommand();
  }

  /**
   * Access method to retrieve the port number for incoming requests.
   * 
   * @return Port number as an integer.
   */
  static int getServerPort() {

    return stServerPort;
  }

  /**
   * Access methods for socket connections SO timeout.
   * 
   * @return int The configurated socket SO timeout.
   */
  static int getSoTimeout() {

    return stSoTimeout;
  }

  /**
   * Access method to retrieve the thread pool size.
   * 
   * @return Thread pool size as an int.
   */
  static int getThreadPoolSize() {

    return stThreadPoolSize;
  }

  /**
   * Access method to retrieve the thread pool queue size.
   * 
   * @return Thread pool queue size as an int.
   */
  static int getThreadPoolQueueSize() {

    return stThreadPoolQueueSize;
  }

  /**
   * Access method to retrieve the statistics folder.
   * 
   * @return The statistics folder.
   */
  static String getStatisticsFolder() {

    // Unlike the other paths, this stays null when STATISTICS_FOLDER is absent from the
    // configuration.
    return stStatisticsFolder;
  }

  /**
   * Access method to template cache directory.
   * 
   * @return Template Cache Directory
   */
  static String getTemplateCacheDir() {

    return stTemplateCacheDir;
  }

  /**
   * Access method to retrieve the template id.
   * 
   * @return The template id passed with the last XML job.
   */
  String getTemplateID() {

    return this.jobTemplateID;
  }

  /**
   * Access method to retrieve the template Locale.
   * 
   * @return String the template locale passed with the last XML job
   */
  String getTemplateLocale() {

    return this.jobTemplateLocale;
  }

  /**
   * Access method to retrieve the template version.
   * 
   * @return The template version.
   */
  String getTemplateVersion() {

    return jobTemplateVer;
  }

  /**
   * Access method to retrieve the directory of the tmp file folder.
   * 
   * @return The tmp directory.
   */
  private static String getTmpDirectory() {

    return stTmpDirectory;
  }

  /**
   * Access method to retrieve the temporary file name.
   * 
   * @return The tmp file name.
   */
  private String getTmpFileName() {

    // The name is built once per instance and then reused, so %f in the command and getTmpFilePath
    // refer to the same file. Only the first call consumes a seed value.
    if (jobTmpFileName.equals("")) {
      jobTmpFileName = getTmpFileRoot() + getTmpFileNameSeed();

      String jType = getJobType();
      if (jType.equalsIgnoreCase(kJobTypePDF)) {
        jType += XMLServerUtils.getWritingDirectionBasedOnLocale(
          jobTemplateLocale);
      }
      // Requires a generator registered under this key, since getJobImpl returns null otherwise.
      // Example: root "job", seed 7, type "pdf" gives "job7" plus the extension of the generator
      // found under "PDF" and the locale's direction suffix.
      jobTmpFileName += getJobImpl(jType.toUpperCase()).getFileExtension();
    }

    return jobTmpFileName;
  }

  /**
   * This method returns the temp file seed, then increments it.
   * 
   * @return Int of the temp file seed.
   */
  private static synchronized int getTmpFileNameSeed() {

    // Post-increment under the class lock gives each caller a distinct value, starting at 0, even
    // across threads.
    return stTmpFileNameSeed++;
  }

  /**
   * This method will return the fully qualified path of the tmp file.
   * 
   * @return The tmp print file and it's path.
   */
  String getTmpFilePath() {

    // A separator is added only when the directory lacks one, so "/tmp" and "/tmp/" both yield
    // "/tmp/" followed by the file name.
    if (getTmpDirectory().endsWith(File.separator)) {
      return getTmpDirectory() + getTmpFileName();
    } else {
      return getTmpDirectory() + File.separator + getTmpFileName();
    }
  }

  /**
   * Access method to retrieve the temporary file root.
   * 
   * @return The temporary file root.
   */
  private static String getTmpFileRoot() {

    return stTmpFileRoot;
  }

  /**
   * Access method to retrieve the user name used when printing the PDF with
   * Apache FOP.
   * 
   * @return The user name used.
   */
  private String getUserName() {

    if (jobUserName.equals("")) {
      return stDefaultUserName;
    } else {
      return this.jobUserName;
    }
  }

  /**
   * Check to see if the template caches are to be cleared.
   * 
   * @return True if the template caches are flushed periodically.
   */
  static boolean isClearTemplateCache() {

    return stClearTemplateCache;
  }

  // Access test methods...

  /**
   * Check to see if the document will be previewed.
   * 
   * @return True if the document is only to be previewed.
   */
  boolean isPreview() {

    return this.jobPreview;
  }

  /**
   * Access method to determine if this job is a shutdown request. This will
   * not kill jobs that are being processed.
   * 
   * @return True if the calling server is requesting shutdown.
   */
  boolean isShutdown() {

    return this.shutdown;
  }

  /**
   * Check to see if the XML will be converted using pipe.
   * 
   * @return True if the document is converted using pipe.
   */
  static boolean isUsingPipe() {

    return stUsingPipe;
  }

  /**
   * Access method to determine if the STDERR will be streamed.
   * 
   * @return Boolean indicating that the STDERR should be disabled in RunTime.
   */
  static boolean isUsingStderrSink() {

    return stUsingStderrSink;
  }

  /**
   * Access method to determine determine that the STDOUT will be streamed.
   * 
   * @return Boolean indicating that the STDOUT should be disabled in RunTime.
   */
  static boolean isUsingStdoutSink() {

    return stUsingStdoutSink;
  }

  /**
   * Check to see if the templates are cached.
   * 
   * @return True if templates are to be cached for speed.
   */
  static boolean isUsingTemplateCache() {

    return stUsingTemplateCache;
  }

  /**
   * Check to see if the XML will be converted using a temporary file.
   * 
   * @return True if the document is converted using a temporary file.
   */
  private static boolean isUsingTmpFile() {

    return stUsingTmpFile;
  }

  /**
   * This method to be invoked to log job request to a tracking file.
   * 
   * @return True if the request messages are appended to a trace file.
   */

  static boolean isUsingTrafficTrace() {

    return stUsingTrafficTrace;
  }

  /**
   * This method validates and processes the job configuration.
   * 
   * @param configuration
   * 
   * @exception XMLConfigException
   */
  private void processJobConfig(Document configuration)
    throws XMLConfigException {

    Element elem;
    Node node;
    Node root;
    // getElementsByTagName searches the whole document, so an XML_JOB_CONFIG nested anywhere
    // counts toward the one-only rule.
    NodeList jobConfig = configuration.getElementsByTagName("XML_JOB_CONFIG");

    // Validate one and only one job configuration.
    if (jobConfig == null || jobConfig.getLength() == 0) {
      // Zero or several XML_JOB_CONFIG elements reject the request before any field is set.
      throw new XMLConfigException(XMLMessage.get("ERR_CFG_JOB_NO_CONFIG"));
    } else if (jobConfig.getLength() > 1) {
      throw new XMLConfigException(
        XMLMessage.get("ERR_CFG_JOB_NO_UNIQUE_CONFIG"));
    } else {
      root = jobConfig.item(0);
    }

    jobConfig = root.getChildNodes();
    // Only element children are read; text and comments between them are ignored. A repeated tag
    // overwrites the earlier value.
    for (int i = 0; i < jobConfig.getLength(); i++) {
      node = jobConfig.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        elem = (Element) node;

        String tagName = elem.getTagName();

        if (tagName.equals("PRINTER")) {
          this.jobPrinterName = extractElementTextValue(elem);
        } else if (tagName.equals("TRAY")) {
          this.jobPaperTray = extractElementTextValue(elem);
        } else if (tagName.equals("USERNAME")) {
          this.jobUserName = extractElementTextValue(elem);
        } else if (tagName.equals("JOB_TYPE")) {
          this.jobType = extractElementTextValue(elem);
        } else if (tagName.equals("EMAIL")) {
          this.jobEmailAddress = extractElementTextValue(elem);
        } else if (tagName.equals("TEMPLATE_ID")) {
          this.jobTemplateID = extractElementTextValue(elem);
        } else if (tagName.equals("TEMPLATE_LOCALE")) {
          this.jobTemplateLocale = extractElementTextValue(elem);
        } else if (tagName.equals("TEMPLATE_VER")) {
          this.jobTemplateVer = extractElementTextValue(elem);
        } else if (tagName.equals("ENCODING")) {
          this.jobEncoding = extractElementTextValue(elem);
        } else if (tagName.equals("PREVIEW")) {
          // PREVIEW and SHUTDOWN are flags set by presence alone. Their content is not read, so
          // "<PREVIEW>false</PREVIEW>" still turns preview on.
          this.jobPreview = true;
        } else if (tagName.equals("SHUTDOWN")) {
          this.shutdown = true;
        } else {
          // An unknown element rejects the whole job, not just that setting.
          throw new XMLConfigException(
            XMLMessage.get("ERR_CFG_JOB_BAD_ELEMENT") + " \"" + tagName
            + "\".");
        }
      }
    }
  }

  /**
   * This method validates and processes the comman line configuration.
   * 
   * @return String of complete printer command line.
   * 
   * @exception XMLConfigException
   */
  private String processServerCommand()
    throws XMLConfigException {

    /*
     * Build a new buffer that has the server command with substitutions
     * processed...
     */
    StringBuffer cmd = new StringBuffer();
    boolean tokenFound = false;

    // % starts a token, and the next character selects the substitution, case-insensitively; "%%"
    // yields a literal %. Example: "lp -d %p %f" with printer "hp1" and temp file "job3.pdf" gives
    // "lp -d hp1 job3.pdf". A % as the last character is dropped, because the loop ends before a
    // token letter is read.
    for (int i = 0; i < stServerCommand.length(); i++) {
      char c = stServerCommand.charAt(i);
      if (tokenFound) {
        tokenFound = false;
        switch (c) {
          case 'P':
          case 'p':
            // Per-job printer, user, tray and email values fall back to the server defaults when
            // the job left them empty.
            cmd.append(getPrinterName());
            break;
          case 'U':
          case 'u':
            cmd.append(getUserName());
            break;
          case 'T':
          case 't':
            cmd.append(getPaperTray());
            break;
          case 'F':
          case 'f':
            // %f and %d name the temporary file and its directory, which exist only in temp-file
            // mode. Outside that mode they are rejected rather than replaced with empty text.
            if (!isUsingTmpFile()) {
              throw new XMLConfigException(
                XMLMessage.get("ERR_CFG_PIPE_NOT_TEMP"));
            }
            cmd.append(getTmpFileName());
            break;
          case 'E':
          case 'e':
            cmd.append(getEmailAddress());
            break;
          case 'D':
          case 'd':
            if (!isUsingTmpFile()) {
              throw new XMLConfigException(
                XMLMessage.get("ERR_CFG_PIPE_NOT_DIR"));
            }
            cmd.append(getTmpDirectory());
            break;
          case '%':
            cmd.append(c);
            break;
          default:
            // Any other token letter invalidates the whole command; the message quotes it, e.g.
            // "%x".
            throw new XMLConfigException(
              XMLMessage.get("ERR_CFG_BAD_CMD_TOKEN") + " \"%"
              + c + "\".");
        }
      } else if (c == '%') {
        tokenFound = true;
      } else {
        cmd.append(c);
      }
    }
    return new String(cmd);
  }

  /**
   * This method validates and processes the server configuration.
   * 
   * @param configuration
   * 
   * @exception XMLConfigException
   */
  static void processServerConfig(Document configuration)
    throws XMLConfigException {

    Element elem;
    Node node;
    Node root;
    String tagName;
    String port;
    String soTimeout;
    String useTmpFile;
    NodeList serverConfig;
    // All settings are static and are overwritten only by elements present in the document. A
    // second call keeps the values and registered job types from the first.
    boolean hasPort = false;
    boolean hasCommand = false;
    boolean hasTmpDir = false;
    boolean hasTmpRoot = false;

    // Validate one and only one server configuration.
    serverConfig = configuration.getElementsByTagName("XML_SERVER_CONFIG");

    if (serverConfig == null || serverConfig.getLength() == 0) {
      throw new XMLConfigException(XMLMessage.get("ERR_CFG_NO_CONFIG"));
    } else if (serverConfig.getLength() > 1) {
      throw new XMLConfigException(XMLMessage.get("ERR_CFG_NO_UNIQUE_CONFIG"));
    } else {
      root = serverConfig.item(0);
    }

    serverConfig = root.getChildNodes();
    for (int i = 0; i < serverConfig.getLength(); i++) {
      node = serverConfig.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        elem = (Element) node;
        tagName = elem.getTagName();

        if (tagName.equals("SERVER_PORT")) {
          port = extractElementTextValue(elem);
          try {
            stServerPort = Integer.parseInt(port);
          } catch (NumberFormatException e) {
            throw new XMLConfigException(
              XMLMessage.get("ERR_CFG_BAD_PORT_TYPE"), e);
          }
          // Only zero and negative ports are rejected here; there is no upper bound check.
          if (stServerPort <= 0) {
            throw new XMLConfigException(
              XMLMessage.get("ERR_CFG_BAD_PORT_RANGE"));
          }
          kLogger.info(XMLMessage.get("MSG_CFG_USE_PORT") + " " + stServerPort);
          hasPort = true;
        } else if (tagName.equals("SERVER_COMMAND")) {
          stServerCommand = extractElementTextValue(elem);
          kLogger.info(XMLMessage.get("MSG_CFG_USE_COMMAND") + " "
            + stServerCommand);
          hasCommand = true;
        } else if (tagName.equals("USE_PIPE")) {
          String usePipe = extractElementTextValue(elem);
          kLogger.info(XMLMessage.get("MSG_CFG_USE_PIPE") + " " + usePipe);
          // Boolean.valueOf is true only for "true" in any case. "yes", "1" or an empty element
          // all give false, without an error; the same holds for the other flags below.
          stUsingPipe = Boolean.valueOf(usePipe).booleanValue();
        } else if (tagName.equals("USE_TMP_FILE")) {
          useTmpFile = extractElementTextValue(elem);
          kLogger.info(XMLMessage.get("MSG_CFG_USE_TEMP") + " " + useTmpFile);
          stUsingTmpFile = Boolean.valueOf(useTmpFile).booleanValue();
        } else if (tagName.equals("TMP_FILE_ROOT")) {
          stTmpFileRoot = extractElementTextValue(elem);
          // An empty TMP_FILE_ROOT leaves the field empty and does not count toward the temp-file
          // setup check below. TMP_DIRECTORY follows the same rule.
          if (!stTmpFileRoot.equals("")) {
            kLogger.info(XMLMessage.get("MSG_CFG_USE_TEMP_ROOT") + " "
              + stTmpFileRoot);
            hasTmpRoot = true;
          }
        } else if (tagName.equals("TMP_DIRECTORY")) {
          stTmpDirectory = extractElementTextValue(elem);
          if (!stTmpDirectory.equals("")) {
            kLogger.info(XMLMessage.get("MSG_CFG_USE_TEMP_DIR") + " "
              + stTmpDirectory);
            hasTmpDir = true;
          }
        } else if (tagName.equals("USE_STDERR_SINK")) {
          String useSTDErr = extractElementTextValue(elem);
          kLogger.info(XMLMessage.get("MSG_CFG_USE_ERR_SINK") + " " + useSTDErr);
          stUsingStderrSink = Boolean.valueOf(useSTDErr).booleanValue();
        } else if (tagName.equals("USE_STDOUT_SINK")) {
          String useSTDOut = extractElementTextValue(elem);
          kLogger.info(XMLMessage.get("MSG_CFG_USE_OUT_SINK") + " " + useSTDOut);
          stUsingStdoutSink = Boolean.valueOf(useSTDOut).booleanValue();
        } else if (tagName.equals("DEFAULT_PRINTER")) {
          stDefaultPrinterName = extractElementTextValue(elem);
          if (!stDefaultPrinterName.equals("")) {
            kLogger.info(XMLMessage.get("MSG_CFG_USE_PRINTER_NAME") + " "
              + stDefaultPrinterName);
          }
        } else if (tagName.equals("DEFAULT_TRAY")) {
          stDefaultPaperTray = extractElementTextValue(elem);
          if (!stDefaultPaperTray.equals("")) {
            kLogger.info(XMLMessage.get("MSG_CFG_USE_TRAY_NAME") + " "
              + stDefaultPaperTray);
          }
        } else if (tagName.equals("DEFAULT_USERNAME")) {
          stDefaultUserName = extractElementTextValue(elem);
          if (!stDefaultUserName.equals("")) {
            kLogger.info(XMLMessage.get("MSG_CFG_USE_USER_NAME") + " "
              + stDefaultUserName);
          }
        } else if (tagName.equals("TRACE_TRAFFIC")) {
          String usingTrace = extractElementTextValue(elem);
          kLogger.info(XMLMessage.get("MSG_CFG_USE_TRACE") + " " + usingTrace);
          stUsingTrafficTrace = Boolean.valueOf(usingTrace).booleanValue();
        } else if (tagName.equals("USE_TEMPLATE_CACHE")) {
          String usingCache = extractElementTextValue(elem);
          kLogger.info(XMLMessage.get("MSG_CFG_USE_CACHE") + " " + usingCache);
          stUsingTemplateCache = Boolean.valueOf(usingCache).booleanValue();
        } else if (tagName.equals("CLEAR_TEMPLATE_CACHE")) {
          String clearCache = extractElementTextValue(elem);
          kLogger
            .info(XMLMessage.get("MSG_CFG_CLEAR_CACHE") + " " + clearCache);
          stClearTemplateCache = Boolean.valueOf(clearCache).booleanValue();
        } else if (tagName.equals("TEMPLATE_CACHE_DIR")) {
          stTemplateCacheDir = extractElementTextValue(elem);
          if (!stTemplateCacheDir.equals("")) {
            kLogger.info(XMLMessage.get("MSG_CFG_USE_CACHE_DIR") + " "
              + stTemplateCacheDir);
          }
        } else if (tagName.equals("DEFAULT_EMAIL")) {
          stDefaultEmailAddress = extractElementTextValue(elem);
          if (!stDefaultEmailAddress.equals("")) {
            kLogger.info(XMLMessage.get("MSG_CFG_USE_EMAIL") + " "
              + stDefaultEmailAddress);
          }
        } else if (tagName.equals("FOP_CONFIG_FILE")) {
          stFOPConfigFile = extractElementTextValue(elem);
          if (!stFOPConfigFile.equals("")) {
            kLogger.info(XMLMessage.get("MSG_CFG_USE_FOPCONFIG") + " "
              + stFOPConfigFile);
          }
        } else if (tagName.equals("RENDERX_CONFIG_FILE")) {
          stRenderXConfigFile = extractElementTextValue(elem);
          if (!stRenderXConfigFile.equals("")) {
            kLogger.info(XMLMessage.get("MSG_CFG_USE_RENDERXCONFIG") + " "
              + stRenderXConfigFile);
          }
        } else if (tagName.equals("RENDERX_LOGGING")) {
          stRenderXLogging = extractElementTextValue(elem);
          // The log line depends on RENDERX_CONFIG_FILE having appeared earlier in the same
          // document. If RENDERX_LOGGING comes first, its value is still stored but not logged.
          if (!stRenderXConfigFile.equals("")) {
            if (!stRenderXLogging.equals("")) {
              kLogger.info(XMLMessage.get("MSG_CFG_USE_RENDERXLOGGING") + " "
                + stRenderXLogging);
            }
          }
        } else if (tagName.equals("THREAD_POOL_SIZE")) {
          try {
            // The pool sizes are checked only for being integers; zero or negative values pass.
            // The same applies to the queue size.
            stThreadPoolSize = Integer.parseInt(extractElementTextValue(elem));
          } catch (NumberFormatException e) {
            throw new XMLConfigException(
              XMLMessage.get("ERR_CFG_BAD_THREAD_POOL_SIZE"), e);
          }
          kLogger.info(XMLMessage.get("MSG_CFG_THREAD_POOL_SIZE") + " "
            + stThreadPoolSize);
        } else if (tagName.equals("THREAD_POOL_QUEUE_SIZE")) {
          try {
            stThreadPoolQueueSize
              = Integer.parseInt(extractElementTextValue(elem));
          } catch (NumberFormatException e) {
            throw new XMLConfigException(
              XMLMessage.get("ERR_CFG_BAD_THREAD_POOL_QUEUE_SIZE"), e);
          }
          kLogger.info(XMLMessage.get("MSG_CFG_THREAD_POOL_QUEUE_SIZE") + " "
            + stThreadPoolQueueSize);
        } else if (tagName.equals("STATISTICS_FOLDER")) {
          stStatisticsFolder = extractElementTextValue(elem);
          kLogger.info(XMLMessage.get("MSG_CFG_STATISTICS_FOLDER") + " "
            + stStatisticsFolder);
        } else if (tagName.equals("SO_TIMEOUT")) {
          soTimeout = extractElementTextValue(elem);
          try {
            stSoTimeout = Integer.parseInt(soTimeout);
          } catch (NumberFormatException e) {
            throw new XMLConfigException(
              XMLMessage.get("ERR_CONN_BAD_SO_TIMEOUT"), e);
          }

          // Zero passes this check; only negative values are rejected.
          if (stSoTimeout < 0) {
            throw new XMLConfigException(
              XMLMessage.get("ERR_CONN_BAD_SO_TIMEOUT_RANGE") + stSoTimeout);
          }

          kLogger
            .info(XMLMessage.get("MSG_CONN_SO_TIMEOUT") + " " + stSoTimeout);
        } else if (tagName.equals("JOBS")) {

          // Attempt to instantiate all of the DocumentGenerator's
          // that are listed in the XML server configuration:
          NodeList jobs = ((Element) node).getElementsByTagName("JOB");
          // getElementsByTagName matches JOB elements at any depth below JOBS, not only direct
          // children. Other elements under JOBS are ignored.
          for (int k = 0; k < jobs.getLength(); k++) {
            try {
              // Use the fully-qualified class name to instantiate
              // the DocumentGenerator:
              elem = (Element) jobs.item(k);
              tagName = elem.getTagName();
              String generatorClass = elem.getAttribute("class");
              String genType = elem.getAttribute("type");
              // A JOB missing either the class or the type attribute is skipped without an error,
              // so that type is simply never registered.
              if (generatorClass.length() > 0 && genType.length() > 0) {
                // Any failure here aborts the whole server configuration. That includes an unknown
                // class name and a class that is not a DocumentGenerator, for which asSubclass
                // throws ClassCastException.
                Class<? extends DocumentGenerator> generator
                  = Class.forName(generatorClass)
                    .asSubclass(DocumentGenerator.class);

                // PDF generators are keyed by the type plus the suffix derived from their
                // "direction" attribute, and the key is upper-cased. getTmpFileName must build its
                // lookup key the same way to find them: PDF plus the locale's writing direction,
                // then upper-cased.
                if (genType.equalsIgnoreCase(kJobTypePDF)) {
                  genType += XMLServerUtils.transformWritingDirection(
                    elem.getAttribute("direction"));
                }
                // Each job type keeps a single generator instance, and getJobImpl hands that same
                // instance to every job of the type. A repeated type replaces the earlier entry.
                // Class.newInstance needs an accessible no-argument constructor.
                stJobType.put(genType.toUpperCase(), generator.newInstance());

                kLogger.info(XMLMessage.get("MSG_CFG_DEFINED_JOB_TYPE") + " \""
                  + genType.toUpperCase() + "\".");
              }
            } catch (Exception e) {
              // Wrap the exception in an XMLConfigException:
              throw new XMLConfigException(
                XMLMessage.get("ERR_JOB_PARSE_PROBLEM"), e);
            }
          }
        } else {
          // Throw an exception for an unrecognized configuration
          // property (presumably a type):
          throw new XMLConfigException(
            XMLMessage.get("ERR_CFG_BAD_ELEMENT") + " \"" + tagName + "\".");
        }
      }
    }

    // If no port present then throw exception.
    if (!hasPort) {
      // The checks run in this order and stop at the first failure: a port is present, exactly one
      // of pipe and temp file is set, pipe mode has a non-empty command, and temp-file mode has a
      // directory or file root. A command is not required in temp-file mode, and either the
      // directory or the root alone is enough.
      throw new XMLConfigException(XMLMessage.get("ERR_CFG_NO_PORT"));
    }

    // If both the pipe and the tmp file is set throw exception...
    else if (isUsingPipe() && isUsingTmpFile()) {
      throw new XMLConfigException(XMLMessage.get("ERR_CFG_PIPE_AND_TEMP"));
    }

    // If none of the above occur or catch them then throw exception.
    else if (!isUsingPipe() && !isUsingTmpFile()) {
      throw new XMLConfigException(XMLMessage.get("ERR_CFG_NO_OUTPUT"));
    }

    // If the pipe is set and no command is present throw exception...
    else if (isUsingPipe() && (!hasCommand || stServerCommand.equals(""))) {
      throw new XMLConfigException(XMLMessage.get("ERR_CFG_NO_COMMAND"));
    }

    // If the file is set and both the directory and file root are empty then
    // thrown an exception...
    else if (isUsingTmpFile() && (!hasTmpDir && !hasTmpRoot)) {
      throw new XMLConfigException(XMLMessage.get("ERR_CFG_NO_TEMP_SETUP"));
    }
  }

}
