/*
 * Runs one client conversation over a socket. It writes numbered ITDXS reply lines and reads three
 * client sections in order from an XMLProtocolInputStream: the job configuration, the XSL template
 * and the XML document. That stream reports a line holding only "." as end of input, so
 * resetFakeEOF must be called before each later section can be read. A shutdown job hands the open
 * connection to a callback; any other job is generated by an XMLJobHandler, and a non-empty
 * preview is written back as raw bytes. When a statistics folder is configured, timings are
 * recorded around each step and stopped in a finally block on every exit.
 */
package norvora.util.xmlserver;

import norvora.util.tools.util.Exec;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

import javax.xml.transform.Transformer;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Main class for handling a connection. This class is run in its own thread
 * and processes a conversation with a client: it receives the job
 * configuration, the XSL template and the XML document, hands the document
 * generation to an <code>XMLJobHandler</code> and returns any preview data.
 */
class XMLConnectionHandler implements ThreadPoolTask {

  /** For null xsl template ID this will not get used in configurations */
  static final String kNullTemplate = "-1";

  /** Logging implementation */
  private final static Logger kLogger
    = Logger.getLogger(XMLConnectionHandler.class);

  /** Various reply constants */
  private final static String kReply211 = "ITDXS211 HAVE DOCUMENT TEMPLATE";
  private final static String kReply220 = "ITDXS220 ";
  private final static String kReply221 = "ITDXS221 GOODBYE";
  private final static String kReply251 = "ITDXS251 SEND JOB CONFIGURATION";
  private final static String kReply252 = "ITDXS252 RECEIVED JOB CONFIGURATION";
  private final static String kReply253 = "ITDXS253 SEND DOCUMENT TEMPLATE";
  private final static String kReply254 = "ITDXS254 RECEIVED DOCUMENT TEMPLATE";
  private final static String kReply255 = "ITDXS255 SEND XML DOCUMENT";
  private final static String kReply256 = "ITDXS256 RECEIVED XML DOCUMENT";
  /**
   * Sent as a pair with kReply257L, which carries the byte count of the raw preview data that
   * follows it.
   */
  private final static String kReply257 = "ITDXS257-SENDING PREVIEW";
  private final static String kReply257L = "ITDXS257 LENGTH: ";
  private final static String kReply258 = "ITDXS258 SENT PREVIEW";
  /**
   * Followed by the number of pending jobs from XMLServer.getPendingJobs().
   */
  private final static String kReply259
    = "ITDXS259 SHUTDOWN WAITING ON JOBS TO COMPLETE: ";
  private final static String kReply260 = "ITDXS260 SHUTDOWN COMPLETED";
  private final static String kReply520 = "ITDXS520 TERMINATING";
  private final static String kReply521 = "ITDXS521-IO ERROR: ";
  private final static String kReply551 = "ITDXS551-BAD JOB CONFIGURATION: ";
  private final static String kReply552 = "ITDXS552-BAD DOCUMENT TEMPLATE: ";
  private final static String kReply553 = "ITDXS553-ERROR PROCESSING XML DOCUMENT: ";

  /** The socket for the conversation */
  private final Socket socket;

  /** The real time statistics for this job if collected */
  private XMLStatistics statistics;

  /**
   * Creates a new instance of the class for the passed in socket.
   *
   * @param clientSocket
   *        The socket for the incoming connection.
   */
  XMLConnectionHandler(Socket clientSocket) {
    socket = clientSocket;
    try {
      // A blocked read then ends in a SocketTimeoutException, which is an IOException and so
      // reaches the handler at the end of run(). If setting it fails, this is only logged and the
      // connection goes on without the timeout.
      socket.setSoTimeout(XMLConfiguration.getSoTimeout());
    } catch (SocketException e) {
      kLogger.warn(XMLMessage.get("WRN_CONN_SET_SO_TIMEOUT"),e);
    }
    kLogger.info(new Date()+" "+XMLMessage.get("MSG_CONN_RECEIVED"));
    // Statistics exist only when a folder is configured, so every later use checks for null.
    if (XMLConfiguration.getStatisticsFolder() != null) {
      statistics = new XMLStatistics();
    }
  }

  /**
   * The main thread to execute. Follows the connection protocol from start to
   * finish. Exception handling goes in the main try, finally pair to handle
   * the collection of the statistics.
   */
  public void run() {
    PrintWriter out = null;
    XMLProtocolInputStream ppin = null;
    XMLJobHandler xmlJob = null;
    XMLConfiguration jobConfig = null;
    Transformer xslTemplate = null;
    Document xmlConfig = null;
    // Holds the message of the last caught failure and is appended to the 551 or 552 reply; it
    // starts empty so that reply never contains "null".
    String error = "";
    byte[] previewData = null;
    // This try/finally makes stopConnection run on every return below, including the early error
    // returns.
    try {
      if (statistics != null) {
        statistics.startConnection();
      }
      DOMParser xmlConfigParser;
      try {
        // Auto-flush makes each println reach the client at once, because the client waits for
        // each reply before it sends the next section.
        out = new PrintWriter(socket.getOutputStream(), true);
        ppin = new XMLProtocolInputStream(
            new BufferedInputStream(socket.getInputStream()));
        xmlConfigParser = new DOMParser();
      } catch (IOException e) {
        if (out != null) {
          out.close();
        }
        if (socket != null) {
          try {
            socket.close();
          } catch (IOException ioe) {
            //Ignore shutting down anyway
          }
        }
        kLogger.error(kReply521, e);
        kLogger.error(kReply520);
        return;
      }
      try {
        out.println(kReply220+XMLServer.getServerName() + " " + new Date());
        kLogger.info(XMLMessage.get("MSG_CONN_WAIT_JOB_CONFIG"));
        out.println(kReply251);
        // The job configuration section
        try {
          // The job configuration comes from the client, so no external
          // entity or DTD that it declares is loaded.
          xmlConfigParser.setFeature(
            "http://xml.org/sax/features/external-general-entities", false);
          xmlConfigParser.setFeature(
            "http://xml.org/sax/features/external-parameter-entities", false);
          xmlConfigParser.setFeature(
            "http://apache.org/xml/features/nonvalidating/load-external-dtd",
            false);
          // The parser reads until the lone "." line appears as EOF.
          // XMLProtocolInputStream.close() does nothing, so the socket stays open if the parser
          // closes its input.
          xmlConfigParser.parse(new InputSource(ppin));
          xmlConfig = xmlConfigParser.getDocument();
          jobConfig = new XMLConfiguration(xmlConfig);
          if (statistics != null) {
            statistics.setJobPreviewType(jobConfig.getJobType());
            statistics.setTemplateID(jobConfig.getTemplateID());
            statistics.setTemplateLocale(jobConfig.getTemplateLocale());
            statistics.setTemplateVersion(jobConfig.getTemplateVersion());
          }
        } catch (XMLConfigException e) {
          // Parsing succeeded, but the configuration was rejected; clearing xmlConfig makes the
          // check below end the connection.
          kLogger.error(XMLMessage.get("ERR_CONN_BAD_JOB_CONFIG"), e);
          error = e.getMessage();
          xmlConfig = null;
        } catch (SAXParseException e) {
          kLogger.error(XMLMessage.get("ERR_JOB_PARSE_PROBLEM"), e);
          error = e.getMessage() + " " + XMLMessage.get("MSG_LINE")
            + " " + e.getLineNumber() + ", " + XMLMessage.get("MSG_COLUMN")
            + " " + e.getColumnNumber() + ".";
        } catch (SAXException e) {
          kLogger.error(e.getMessage(), e);
          error = e.getMessage();
        }
        // The SAX failure paths leave jobConfig null, so one test covers every failed parse or
        // rejected configuration.
        if (xmlConfig == null || jobConfig == null) {
          kLogger.error(
            XMLMessage.get("ERR_CONN_BAD_JOB_CONFIG") + " " + error);
          kLogger.error(XMLMessage.get("MSG_CONN_TERMINATING"));
          out.println(kReply551 + error);
          out.println(kReply520);
          socket.close();
          return;
        }
        kLogger.info(XMLMessage.get("MSG_CONN_GOT_JOB_CONFIG"));
        out.println(kReply252);
        if (jobConfig.isShutdown()) {
          // Only special job, job configuration only
          xmlJob = new XMLJobHandler(jobConfig, statistics);
          kLogger.info(XMLMessage.get("MSG_CONN_REQ_SHUTDOWN"));
          out.println(kReply259 + XMLServer.getPendingJobs());
          // The anonymous callback can only capture final locals, and out and ppin are reassigned
          // above.
          final PrintWriter fout = out;
          final XMLProtocolInputStream fppin = ppin;
          // This thread hands off for final shutdown.
          XMLServer.shutdown(new ShutdownCallback() {
            public void shutDownOk() {
              try {
                fout.println(kReply260);
                fout.println(kReply221);
                fppin.reallyClose();
                fout.close();
                socket.close();
                kLogger.info(XMLMessage.get("MSG_CONN_GOOD_SHUTDOWN"));
                kLogger.info(XMLMessage.get("MSG_CONN_GOODBYE"));
              } catch (IOException e) {
                kLogger.error(XMLMessage.get("WRN_CONN_BAD_SHUTDOWN"),e);
                kLogger.info(XMLMessage.get("MSG_CONN_GOODBYE"));
              }
            }
          });
          return;
        }
        // Clears the EOF left by the configuration's "." line so the next section can be read.
        ppin.resetFakeEOF();
        // The XSL template section
        if (XMLConfiguration.isUsingTemplateCache()
          && !jobConfig.getTemplateID().equals(kNullTemplate)
          && XSLTemplateCache.hasTemplate(
            jobConfig.getTemplateID(),
            jobConfig.getTemplateVersion(),
            jobConfig.getTemplateLocale())) {
          // The cache is consulted only when caching is on, the template ID is not kNullTemplate,
          // and the cache holds that ID, version and locale. A 211 reply tells the client not to
          // send the template; a cache failure falls through and the template is requested
          // instead.
          try {
            xslTemplate = XSLTemplateCache.getTemplate(
              jobConfig.getTemplateID(),
              jobConfig.getTemplateVersion(),
              jobConfig.getTemplateLocale(),
              jobConfig.getEncoding());
            kLogger.info(XMLMessage.get("MSG_CONN_HAVE_TEMPLATE"));
            out.println(kReply211);
          } catch (XSLCacheException e) {
            kLogger.error(XMLMessage.get("WRN_CONN_CACHE_FAILURE"), e);
          }
        }
        if (xslTemplate == null) {
          kLogger.info(XMLMessage.get("MSG_CONN_WAIT_TEMPLATE"));
          out.println(kReply253);
          try {
            // Reads the template from the client up to its "." line and stores it in the cache
            // under the job's ID, version and locale.
            xslTemplate = XSLTemplateCache.addTemplate(
              ppin,
              jobConfig.getTemplateID(),
              jobConfig.getTemplateVersion(),
              jobConfig.getTemplateLocale(),
              jobConfig.getEncoding());
          } catch (XSLCacheException e) {
            kLogger.error(XMLMessage.get("ERR_CONN_BAD_TEMPLATE"), e);
            error = e.getMessage();
          }
          if (xslTemplate == null) {
            kLogger.error(
              XMLMessage.get("ERR_CONN_BAD_TEMPLATE") + " " + error);
            kLogger.error(XMLMessage.get("MSG_CONN_TERMINATING"));
            out.println(kReply552 + error);
            out.println(kReply520);
            socket.close();
            return;
          }
          kLogger.info(XMLMessage.get("MSG_CONN_GOT_TEMPLATE"));
          out.println(kReply254);
          // Reset only here, because only this branch consumed a template section; with a cached
          // template the stream still sits just after the configuration's reset.
          ppin.resetFakeEOF();
        }
        // The send the XML document section
        kLogger.info(XMLMessage.get("MSG_CONN_WAIT_XML_DOC"));
        out.println(kReply255);
        try {
          // The document bytes are decoded with the job's configured encoding.
          xmlJob = new XMLJobHandler(jobConfig, statistics);
          previewData = xmlJob.processJob(
            xslTemplate,
            new InputStreamReader(ppin, jobConfig.getEncoding()));
        } catch (XMLJobException e) {
          kLogger.error(XMLMessage.get("ERR_CONN_XML_PROC_FAILURE"), e);
          kLogger.error(XMLMessage.get("MSG_CONN_TERMINATING"));
          out.println(kReply553 + e.getMessage());
          out.println(kReply520);
          socket.close();
          return;
        }
        kLogger.info(XMLMessage.get("MSG_CONN_PROCESSED_XML"));
        out.println(kReply256);
        // The send the preview data section, if there is any
        if (previewData != null && previewData.length != 0) {
          kLogger.info(XMLMessage.get("MSG_CONN_SENDING_PREVIEW"));
          if (statistics != null) {
            statistics.setJobPreviewDataLength(previewData.length);
            statistics.startJobPreviewSend();
          }
          out.println(kReply257);
          // For a 1024-byte preview the client receives "ITDXS257 LENGTH: 1024" and then exactly
          // 1024 raw bytes. The bytes bypass the PrintWriter, and println has already flushed the
          // earlier text, so the order is kept.
          out.println(kReply257L + previewData.length);
          socket.getOutputStream().write(previewData);
          kLogger.info(XMLMessage.get("MSG_CONN_SENT_PREVIEW"));
          out.println(kReply258);
          if (statistics != null) {
            statistics.stopJobPreviewSend();
          }
        }
        // The conversation is complete
        if (statistics != null) {
          statistics.success();
        }
        kLogger.info(XMLMessage.get("MSG_CONN_JOB_DONE"));
        out.println(kReply221);
        // The connection is closed before any server command runs, so the client is not kept
        // waiting for it.
        ppin.reallyClose();
        out.close();
        socket.close();
        // The post generation section:
        // Optionally running the document feeds. If the target document has
        // some extra functionality, such as a printing feature, then run the
        // process here.
        if (XMLConfiguration.isUsingPipe()
          || (previewData != null && previewData.length != 0)) {
          // No command runs in pipe mode, where processPipeJob already fed the document to the
          // command, or after a preview.
          return;
        }
        try {
          String command = jobConfig.getServerCommand();
          if (command != null && command.length() > 0) {
            Exec processRunner = new Exec();
            // A non-zero exit code is only logged, because the client has already been told the
            // job succeeded.
            int exitValue = processRunner.exec(command);
            if (exitValue != 0) {
              kLogger.error(
                XMLMessage.get("ERR_JOB_CMD_FAILED") + " " + exitValue);
            }
            String stdErrorString = processRunner.getStdErrString();
            String stdOutString = processRunner.getStdOutString();
            if (stdErrorString != null && stdErrorString.length() != 0) {
              kLogger.error(
                XMLMessage.get("ERR_JOB_CONFIG_PROBLEM")
                  +" " + stdErrorString);
            }
            // Standard output is also logged at error level, treated like standard error.
            if (stdOutString != null && stdOutString.length() != 0) {
              kLogger.error(
                XMLMessage.get("ERR_JOB_CONFIG_PROBLEM")
                  +" " + stdOutString);
            }
          }
          return;
        } catch (Exception e) {
          // The connection is already closed here, so any failure from the command can only be
          // logged.
          kLogger.error(XMLMessage.get("ERR_JOB_CONFIG_PROBLEM"), e);
          kLogger.error(XMLMessage.get("MSG_CONN_TERMINATING"));
          return;
        }
      } catch (IOException e) {
        // Reached by any socket or stream failure after setup, including a read timeout; the
        // client is sent the 521 message on a best-effort basis.
        out.println(kReply521 + e.getMessage());
        out.println(kReply520);
        out.close();
        try {
          ppin.reallyClose();
        } catch(IOException ioe) {
          //Ignore, only going to shutdown now.
        }
        if (socket != null) {
          try {
            socket.close();
          } catch (IOException ioe) {
            //Ignore shutting down anyway
          }
        }
        kLogger.error(kReply521, e);
        kLogger.error(kReply520);
        return;
      }
    } finally {
      if (statistics != null) {
        statistics.stopConnection();
      }
    }
  }

  /**
   * Returns a string representation of the statistics for this job.
   *
   * @return A new string representation of the statistics.
   */
  public String getStatistics() {
    // Returns null when statistics are not being collected.
    if (statistics == null) {
      return null;
    }
    return statistics.toString();
  }

}
