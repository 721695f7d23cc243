package norvora.util.xmlserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * This program shuts down the remote XMLServer.
 * <p>
 * The XMLServerShutdown program connects to the XMLServer, issues the
 * shutdown command and logs the responses of the server.
 * <p>
 * Usage: java XMLServerShutdown -host &lt;host_name&gt; -port &lt;port_number&gt;
 * <ul>
 *   <li>&lt;host_name&gt; (required) is the name of the host machine on which
 *       the XMLServer is currently running, for example, printhost.example.
 *   <li>&lt;port_number&gt; (required) is the port number on which this
 *       XMLServer is listening for print and shutdown requests, for
 *       example, 9070.
 * </ul>
 */
public final class XMLServerShutdown {

  // ___________________________________________________________________________
  // Members

  /**
   * Host set by -host argument
   */
  private static String stServerHost;

  /**
   * Port set by -port argument
   */
  private static int stServerPort;

  /** Logger */
  private final static Logger kLogger = Logger.getLogger(XMLServer.class);

  // ___________________________________________________________________________
  // Methods

  /**
   * Private constructor.
   */
  private XMLServerShutdown() {

    // private constructor to prevent instantiation
  }

  /**
   * Sends the shut down XML string to the server and displays the
   * response from the server
   *
   * @param arguments Command line arguments
   */
  public static void main(String[] arguments) {

    // Declared outside the try so every step below can use them; any early return leaves them
    // open.
    Socket socket = null;
    PrintStream out = null;
    BufferedReader in = null;
    String sockLine = null;

    try {

      // Parse the command line arguments
      parseArgs(arguments);

      // Open a socket connection to the server
      socket = new Socket(stServerHost, stServerPort);
      // Autoflush is on, so each println below is sent at once without an explicit flush.
      out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
      in = new BufferedReader(new InputStreamReader(
          socket.getInputStream(), "UTF-8"));

      // Read the next response line from the server
      sockLine = in.readLine();
      // A null line means the server closed the connection before sending its greeting.
      if (sockLine == null) {
        kLogger.error(XMLMessage.get("ERR_SVR_NO_RESPONSE"));
        return;
      } else if (sockLine.startsWith("ITDXS220")) {
        kLogger.info(XMLMessage.get("MSG_SHD_CONNECT"));
      } else {
        kLogger.error(XMLMessage.get("ERR_SVR_BAD_RESPONSE") + " " + sockLine);
        return;
      }

      // Read the next response line from the server
      sockLine = in.readLine();
      if (sockLine == null) {
        kLogger.error(XMLMessage.get("ERR_SVR_NO_RESPONSE"));
        return;
      } else if (sockLine.startsWith("ITDXS251")) {
        kLogger.info(XMLMessage.get("MSG_SHD_SEND_REQ"));
      } else {
        kLogger.error(XMLMessage.get("ERR_SVR_BAD_RESPONSE") + " " + sockLine);
        return;
      }

      // The shutdown request is sent only after both greeting lines have been checked; a line
      // holding a single dot ends the request body.
      out.println("<XML_JOB_CONFIG>");
      out.println("  <SHUTDOWN/>");
      out.println("</XML_JOB_CONFIG>");
      out.println(".");

      // Read the next response line from the server
      sockLine = in.readLine();
      // From here on, each reply code must arrive in this exact order: 252, 259, 260, then 221.
      // Any other line stops the exchange.
      if (sockLine == null) {
        kLogger.error(XMLMessage.get("ERR_SVR_NO_RESPONSE"));
        return;
      } else if (sockLine.startsWith("ITDXS252")) {
        kLogger.info(XMLMessage.get("MSG_SHD_RECV_ACK"));
      } else {
        kLogger.error(XMLMessage.get("ERR_SVR_BAD_RESPONSE") + " " + sockLine);
        return;
      }

      // Read the next response line from the server
      sockLine = in.readLine();
      if (sockLine == null) {
        kLogger.error(XMLMessage.get("ERR_SVR_NO_RESPONSE"));
        return;
      } else if (sockLine.startsWith("ITDXS259")) {
        // The logged text takes the reply from its last colon onward, so "ITDXS259 wait: 30" adds
        // ": 30". With no colon, lastIndexOf gives -1 and substring throws an exception.
        kLogger.info(XMLMessage.get("MSG_SHD_WAIT")
            + sockLine.substring(sockLine.lastIndexOf(':')));
      } else {
        kLogger.error(XMLMessage.get("ERR_SVR_BAD_RESPONSE") + " " + sockLine);
        return;
      }

      // Read the next response line from the server
      sockLine = in.readLine();
      if (sockLine == null) {
        kLogger.error(XMLMessage.get("ERR_SVR_NO_RESPONSE"));
        return;
      } else if (sockLine.startsWith("ITDXS260")) {
        kLogger.info(XMLMessage.get("MSG_SHD_COMPLETE"));
      } else {
        kLogger.error(XMLMessage.get("ERR_SVR_BAD_RESPONSE") + " " + sockLine);
        return;
      }

      // Read the next response line from the server
      sockLine = in.readLine();
      if (sockLine == null) {
        kLogger.error(XMLMessage.get("ERR_SVR_NO_RESPONSE"));
        return;
      } else if (sockLine.startsWith("ITDXS221")) {
        kLogger.info(XMLMessage.get("MSG_SHD_GOODBYE"));
      } else {
        kLogger.error(XMLMessage.get("ERR_SVR_BAD_RESPONSE") + " " + sockLine);
        return;
      }

      // Close the socket and i/o streams
      out.close();
      in.close();
      socket.close();

    } catch (UnknownHostException e) {

      kLogger.error(XMLMessage.get("ERR_SVR_UNKNOWN_HOST"), e);

    } catch (IOException e) {

      kLogger.error(XMLMessage.get("ERR_SVR_IO_EXCEPTION"), e);
    }
  }

  /**
   * Parses the command line arguments.
   * @param arguments command line arguments
   */
  private static void parseArgs(String[] arguments) {

    int argc = arguments.length;

    for (int i = 0; i < argc; i++) {

      if (arguments[i].equals("-host")) {

        // A trailing "-host" with no value reads past the array and throws
        // ArrayIndexOutOfBoundsException.
        stServerHost = arguments[++i];

      } else if (arguments[i].equals("-port")) {

        // A value that is not a number throws NumberFormatException, which main does not catch.
        stServerPort = Integer.parseInt(arguments[++i]);

      } else {

        printUsage();
        throw new RuntimeException(XMLMessage.get("ERR_CMD_UNKNOWN_ARG")
            + " " + arguments[i] + ".\n");
      }
    }

    // Port 0 is treated the same as a missing -port argument.
    if (stServerHost == null || stServerPort == 0) {

      printUsage();
      // This is an unchecked exception, so it escapes main and ends the program after the usage
      // text is logged.
      throw new RuntimeException(XMLMessage.get("ERR_CMD_BAD_ARG") + "\n");
    }
  }

  /**
   * Prints out the usage instructions.
   */
  private static void printUsage() {

    kLogger.info(XMLMessage.get("MSG_SHD_USAGE1"));
    kLogger.info(XMLMessage.get("MSG_SHD_USAGE2"));
    kLogger.info(XMLMessage.get("MSG_SHD_USAGE3"));
    kLogger.info(XMLMessage.get("MSG_SHD_USAGE4"));
    kLogger.info(XMLMessage.get("MSG_SHD_USAGE5"));
    kLogger.info(XMLMessage.get("MSG_SHD_USAGE6"));
    kLogger.info(XMLMessage.get("MSG_SHD_USAGE7"));
    kLogger.info(XMLMessage.get("MSG_SHD_USAGE8"));
  }

}
