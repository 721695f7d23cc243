/*
 * Runs one server whose SERVER_COMMAND is tee into a file in the temporary folder, with documents
 * piped into it, and talks to it over the socket protocol. The tests run in @Order sequence and
 * share the running server: a good job, then a failing one, then shutdown. Shutdown must come last
 * because it stops the server for the others.
 */
package norvora.util.xmlserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * A running server that pipes each document into the server command, then
 * its shutdown.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class XMLServerPipeTest {

  @TempDir
  static File stDir;

  private static int stPort;

  private static Thread stServer;

  @BeforeAll
  static void startServer() throws Exception {
    stPort = TestSupport.freePort();
    stServer = TestSupport.startServer(stDir, "<XML_SERVER_CONFIG><SERVER_PORT>"
      + stPort + "</SERVER_PORT><USE_PIPE>true</USE_PIPE><SERVER_COMMAND>tee "
      + new File(stDir, "piped.txt") + "</SERVER_COMMAND><USE_STDOUT_SINK>true"
      + "</USE_STDOUT_SINK>" + TestSupport.kJobs + "</XML_SERVER_CONFIG>",
      false);
  }

  /** Pipes a TEXT job of the given document and returns the replies. */
  private static List<String> pipe(String xml) throws Exception {
    return TestSupport.converse(stPort, "<JOB_TYPE>TEXT"
      + "</JOB_TYPE><TEMPLATE_ID>-1</TEMPLATE_ID><ENCODING>UTF-8</ENCODING>",
      TestSupport.kHtmlTemplate, xml);
  }

  @Test
  @Order(1)
  void pipeJobFeedsTheCommand() throws Exception {
    List<String> lines = pipe(TestSupport.kXml);
    assertEquals("ITDXS221 GOODBYE", lines.get(lines.size() - 1));
    // The TEXT job yields the greeting alone, so the tee file holds exactly "Hello, world".
    assertEquals("Hello, world", new String(Files.readAllBytes(
      new File(stDir, "piped.txt").toPath()), "UTF-8"));
  }

  @Test
  @Order(2)
  void failedPipeJobEndsTheCommand() throws Exception {
    // The XML is not well formed, so the reply before the last line is an ITDXS553 error.
    List<String> lines = pipe("<letter><open></letter>");
    assertTrue(lines.get(lines.size() - 2).startsWith("ITDXS553-"),
      lines.toString());
    // Polls for up to five seconds until every child process of the test JVM has ended, the piped
    // command among them.
    for (int i = 0; i < 50
      && ProcessHandle.current().descendants().anyMatch(p -> p.isAlive()); i++) {
      Thread.sleep(100);
    }
    assertFalse(ProcessHandle.current().descendants().anyMatch(
      p -> p.isAlive()));
  }

  @Test
  @Order(3)
  void shutdownEndsTheServer() throws Exception {
    XMLServerShutdown.main(new String[] {
      "-host", "localhost", "-port", String.valueOf(stPort)});
    // The server thread's run must return within ten seconds of the shutdown request.
    stServer.join(10000);
    assertFalse(stServer.isAlive());
  }
}
