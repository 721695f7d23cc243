package norvora.util.xmlserver;

import norvora.util.resources.GeneralConstants;
import norvora.util.tools.util.ParseErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The XML document server. It reads the server configuration, then listens on
 * the configured port and hands each connection to the thread pool as an
 * <code>XMLConnectionHandler</code>.
 * <p>
 * Usage: java XMLServer -config &lt;file&gt; [-validate]
 */
public final class XMLServer {

  /** The server's own schema for the server configuration */
  private static final String kConfigSchema = "XMLServerConfig.xsd";

  /** Logger */
  private static final Logger kLogger = Logger.getLogger(XMLServer.class);

  /** The name of this host, sent in the greeting */
  private static String stServerName;

  /** The pool that runs the connections */
  private static ThreadPool stThreadPool;

  /** The socket the server listens on */
  private static ServerSocket stServerSocket;

  /**
   * Builds the server: reads the server configuration and starts the thread
   * pool.
   *
   * @param serverArgs The configuration file and its settings.
   * @throws XMLConfigException When the configuration cannot be read or is
   *         not valid.
   */
  XMLServer(XMLServerArgs serverArgs) throws XMLConfigException {

    // The handler collects warnings and errors instead of throwing them, so a parse that returns
    // normally can still be refused below.
    ParseErrorHandler errorHandler =
      new ParseErrorHandler(new File(serverArgs.getConfigPath()));
    DOMParser parser = new DOMParser();
    parser.setErrorHandler(errorHandler);
    try {
      if (serverArgs.isSchemaValidation()) {
        parser.setFeature("http://xml.org/sax/features/validation", true);
        parser.setFeature("http://apache.org/xml/features/validation/schema",
          true);
        // The configuration is validated against the schema kept beside this class on the class
        // path, not against any schema the file names.
        parser.setProperty("http://apache.org/xml/properties/schema/"
          + "external-noNamespaceSchemaLocation",
          XMLServer.class.getResource(kConfigSchema).toString());
      }
      InputSource source = new InputSource(serverArgs.getConfigInputStream());
      // The system id is the configuration's folder, so relative references inside the
      // configuration resolve against that folder rather than the working directory.
      source.setSystemId(
        new File(serverArgs.getConfigDir()).toURI().toString());
      parser.parse(source);
    } catch (SAXException e) {
      throw new XMLConfigException(XMLMessage.get("ERR_SVR_BAD_CONFIG")
        + GeneralConstants.kSpace + e.getMessage(), e);
    } catch (IOException e) {
      throw new XMLConfigException(XMLMessage.get("ERR_SVR_IO_EXCEPTION"), e);
    }
    if (errorHandler.getWarning() != null) {
      kLogger.warn(errorHandler.getWarning());
    }
    // Validation errors reach the handler rather than the caller, so this check is what refuses an
    // invalid configuration; warnings above are only logged.
    if (errorHandler.getError() != null) {
      throw new XMLConfigException(XMLMessage.get("ERR_SVR_BAD_CONFIG")
        + GeneralConstants.kSpace + errorHandler.getError());
    }

    // The configuration is static and must be processed before the cache flag, the pool size and
    // the statistics folder are read.
    XMLConfiguration.processServerConfig(parser.getDocument());
    if (XMLConfiguration.isClearTemplateCache()) {
      XSLTemplateCache.clearCache();
    }
    try {
      stServerName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      stServerName = GeneralConstants.kLocalHost;
    }
    String statisticsFolder = XMLConfiguration.getStatisticsFolder();
    // Without a statistics folder, null is passed and no statistics files are written.
    stThreadPool = new ThreadPool(XMLConfiguration.getThreadPoolSize(),
      XMLConfiguration.getThreadPoolQueueSize(),
      statisticsFolder == null ? null : new File(statisticsFolder),
      XMLStatistics.getStatisticsHeader());
    // The pool starts here, before run listens, so the first accepted connection already has
    // workers.
    stThreadPool.start();
  }

  /**
   * Listens on the configured port and queues each connection until the
   * server is shut down.
   *
   * @throws IOException When the port cannot be listened on.
   * @throws InterruptedException When interrupted while queueing.
   */
  void run() throws IOException, InterruptedException {

    // Kept in a static field so shutdown, called from another thread, can close it.
    stServerSocket = new ServerSocket(XMLConfiguration.getServerPort());
    kLogger.info(XMLMessage.get("MSG_SVR_LISTENING") + GeneralConstants.kSpace
      + XMLConfiguration.getServerPort());
    while (true) {
      Socket socket;
      try {
        socket = stServerSocket.accept();
      } catch (SocketException e) {
        // Closing the socket from shutdown makes accept throw; only that case ends the loop, and
        // any other socket failure propagates.
        if (stServerSocket.isClosed()) {
          break;
        }
        throw e;
      }
      try {
        stThreadPool.execute(new XMLConnectionHandler(socket));
      } catch (ShutdownInProgressException e) {
        kLogger.warn(XMLMessage.get("WRN_SVR_SHUTDOWN_REFUSED"));
        socket.close();
      }
    }
    kLogger.info(XMLMessage.get("MSG_SVR_STOPPED"));
  }

  /**
   * @return The name of this host.
   */
  static String getServerName() {

    return stServerName;
  }

  /**
   * @return The number of connections waiting in the queue.
   */
  static int getPendingJobs() {

    return stThreadPool.getQueueLength();
  }

  /**
   * Shuts the server down once the pending jobs are done: the callback runs,
   * then the listening socket is closed, which ends <code>run</code>.
   *
   * @param callback Called once the thread pool is idle.
   */
  static void shutdown(final ShutdownCallback callback) {

    // The callback runs before the socket closes. A connection accepted between the two is refused
    // by the pool, not served.
    stThreadPool.shutdown(new ShutdownCallback() {
      public void shutDownOk() {
        callback.shutDownOk();
        try {
          stServerSocket.close();
        } catch (IOException e) {
          kLogger.error(XMLMessage.get("ERR_SVR_IO_EXCEPTION"), e);
        }
      }
    });
  }

  /**
   * Reads the command line into the arguments of a server, opening the
   * configuration file.
   *
   * @param arguments -config &lt;file&gt; [-validate]
   * @return The arguments of the server.
   * @throws XMLConfigException When an argument is unknown or missing.
   * @throws IOException When the configuration file cannot be opened.
   */
  static XMLServerArgs parseArgs(String[] arguments)
    throws XMLConfigException, IOException {

    XMLServerArgs serverArgs = new XMLServerArgs();
    for (int i = 0; i < arguments.length; i++) {
      // A trailing -config with no file falls through to the unknown-argument branch.
      if (arguments[i].equals("-config") && i + 1 < arguments.length) {
        File configFile = new File(arguments[++i]);
        serverArgs.setConfigPath(configFile.getPath());
        // The absolute parent becomes the configuration's system id in the constructor.
        serverArgs.setConfigDir(configFile.getAbsoluteFile().getParent());
        // The stream opened here is owned by the caller, which closes it once the constructor has
        // parsed it.
        serverArgs.setConfigInputStream(new FileInputStream(configFile));
      } else if (arguments[i].equals("-validate")) {
        serverArgs.setSchemaValidation(true);
      } else {
        kLogger.info(XMLMessage.get("MSG_SVR_USAGE"));
        throw new XMLConfigException(XMLMessage.get("ERR_CMD_UNKNOWN_ARG")
          + GeneralConstants.kSpace + arguments[i]);
      }
    }
    // -config is required; -validate on its own is refused.
    if (serverArgs.getConfigInputStream() == null) {
      kLogger.info(XMLMessage.get("MSG_SVR_USAGE"));
      throw new XMLConfigException(XMLMessage.get("ERR_CMD_BAD_ARG"));
    }
    return serverArgs;
  }

  /**
   * Starts the server.
   *
   * @param arguments -config &lt;file&gt; [-validate]
   */
  public static void main(String[] arguments) {

    try {
      XMLServerArgs serverArgs = parseArgs(arguments);
      XMLServer server = new XMLServer(serverArgs);
      // The constructor has parsed the whole file, so the stream is closed before run blocks for
      // the life of the server.
      serverArgs.getConfigInputStream().close();
      server.run();
    } catch (XMLConfigException | IOException | InterruptedException e) {
      kLogger.error(e.getMessage(), e.getCause());
      System.exit(1);
    }
  }

}
