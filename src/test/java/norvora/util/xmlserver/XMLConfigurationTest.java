/*
 * Checks the rules XMLConfiguration applies to a server configuration, the placeholders it
 * replaces in the server command, and that temporary file paths stay distinct across threads. Each
 * processServerConfig call sets shared static state. A job configuration built afterwards takes
 * its defaults from the last server configuration processed, so the order of calls within a test
 * matters.
 */
package norvora.util.xmlserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * The rules of the server configuration and the server command.
 */
class XMLConfigurationTest {

  /** Processes a server configuration of the given elements. */
  private static void serverConfig(String elements) throws Exception {
    XMLConfiguration.processServerConfig(TestSupport.parse(
      "<XML_SERVER_CONFIG>" + elements + "</XML_SERVER_CONFIG>"));
  }

  /** Asserts that the configuration is refused with the message of key. */
  private static void assertRefused(String key, String elements) {
    XMLConfigException e = assertThrows(XMLConfigException.class,
      () -> serverConfig(elements));
    // Compares the whole message, so a refusal must carry exactly the message of the key, with
    // nothing appended.
    assertEquals(XMLMessage.get(key), e.getMessage());
  }

  @Test
  void serverConfigRules() {
    String port = "<SERVER_PORT>9070</SERVER_PORT>";
    String pipe = "<USE_PIPE>true</USE_PIPE><USE_TMP_FILE>false</USE_TMP_FILE>";
    String file = "<USE_PIPE>false</USE_PIPE><USE_TMP_FILE>true</USE_TMP_FILE>";
    // Each case breaks one rule: here SERVER_PORT is absent although the output setup is given.
    assertRefused("ERR_CFG_NO_PORT", file + "<TMP_FILE_ROOT>j</TMP_FILE_ROOT>");
    // USE_PIPE and USE_TMP_FILE may not both be true.
    assertRefused("ERR_CFG_PIPE_AND_TEMP", port
      + "<USE_PIPE>true</USE_PIPE><USE_TMP_FILE>true</USE_TMP_FILE>");
    // Nor may both be false, since then there is no output.
    assertRefused("ERR_CFG_NO_OUTPUT", port
      + "<USE_PIPE>false</USE_PIPE><USE_TMP_FILE>false</USE_TMP_FILE>");
    // Piping needs a SERVER_COMMAND.
    assertRefused("ERR_CFG_NO_COMMAND", port + pipe);
    // Temporary file output with an empty TMP_DIRECTORY and no TMP_FILE_ROOT is refused.
    assertRefused("ERR_CFG_NO_TEMP_SETUP", port + file
      + "<TMP_DIRECTORY></TMP_DIRECTORY>");
    XMLConfigException e = assertThrows(XMLConfigException.class,
      () -> serverConfig(port + file + "<PRINTER>p</PRINTER>"));
    // An unknown element is named in quotes after the message, followed by a period.
    assertEquals(XMLMessage.get("ERR_CFG_BAD_ELEMENT") + " \"PRINTER\".",
      e.getMessage());
  }

  @Test
  void serverCommandSubstitutions() throws Exception {
    serverConfig("<SERVER_PORT>9070</SERVER_PORT><USE_PIPE>false</USE_PIPE>"
      + "<USE_TMP_FILE>true</USE_TMP_FILE><TMP_DIRECTORY>/spool</TMP_DIRECTORY>"
      + "<TMP_FILE_ROOT>job</TMP_FILE_ROOT><DEFAULT_PRINTER>lp0</DEFAULT_PRINTER>"
      + "<DEFAULT_TRAY>t0</DEFAULT_TRAY><DEFAULT_USERNAME>u0</DEFAULT_USERNAME>"
      + "<DEFAULT_EMAIL>e0</DEFAULT_EMAIL>"
      + "<SERVER_COMMAND>print -p %p -u %U -t %t -e %e %d/%f 100%%</SERVER_COMMAND>"
      + "<JOBS><JOB type=\"TEXT\" class=\"norvora.util.xmlserver."
      + "TEXTDocumentGenerator\"/></JOBS>");
    // The job's PRINTER and EMAIL override lp0 and e0, while TRAY and USERNAME fall back to the
    // defaults t0 and u0.
    XMLConfiguration job = TestSupport.job(
      "<JOB_TYPE>TEXT</JOB_TYPE><PRINTER>lp1</PRINTER><EMAIL>a@b</EMAIL>");
    String command = job.getServerCommand();
    // %d/%f becomes the job's temporary file path and %% a single percent sign. So "print -p %p -u
    // %U -t %t -e %e %d/%f 100%%" gives "print -p lp1 -u u0 -t t0 -e a@b /spool/job<n>.txt 100%".
    assertEquals("print -p lp1 -u u0 -t t0 -e a@b " + job.getTmpFilePath()
      + " 100%", command);
    // The path is TMP_DIRECTORY, then TMP_FILE_ROOT followed by digits, then the .txt of the TEXT
    // job.
    assertTrue(command.matches(".* /spool/job\\d+\\.txt 100%"), command);

    // This configuration replaces the first, and it is accepted even though the command holds %x.
    serverConfig("<SERVER_PORT>9070</SERVER_PORT><TMP_FILE_ROOT>j</TMP_FILE_ROOT>"
      + "<SERVER_COMMAND>print %x</SERVER_COMMAND>");
    // The unknown token is refused only when getServerCommand builds the command, not when the
    // server configuration is processed.
    XMLConfigException e = assertThrows(XMLConfigException.class,
      () -> TestSupport.job("").getServerCommand());
    assertEquals(XMLMessage.get("ERR_CFG_BAD_CMD_TOKEN") + " \"%x\".",
      e.getMessage());
  }

  @Test
  void concurrentJobsGetTheirOwnTmpFiles() throws Exception {
    serverConfig("<SERVER_PORT>9070</SERVER_PORT><USE_TMP_FILE>true"
      + "</USE_TMP_FILE><TMP_FILE_ROOT>j</TMP_FILE_ROOT><JOBS><JOB type=\"TEXT\""
      + " class=\"norvora.util.xmlserver.TEXTDocumentGenerator\"/></JOBS>");
    final List<XMLConfiguration> jobs = new ArrayList<>();
    // All 20000 jobs are built first, so the threads race only on getTmpFilePath.
    for (int i = 0; i < 20000; i++) {
      jobs.add(TestSupport.job("<JOB_TYPE>TEXT</JOB_TYPE>"));
    }
    final Set<String> paths = ConcurrentHashMap.newKeySet();
    final CountDownLatch start = new CountDownLatch(1);
    List<Thread> threads = new ArrayList<>();
    for (int t = 0; t < 4; t++) {
      final int first = t;
      Thread thread = new Thread(() -> {
        try {
          start.await();
        } catch (InterruptedException e) {
          return;
        }
        // Thread t takes jobs t, t+4, t+8 and so on, so each job is asked for its path exactly
        // once.
        for (int i = first; i < jobs.size(); i += 4) {
          paths.add(jobs.get(i).getTmpFilePath());
        }
      });
      thread.start();
      threads.add(thread);
    }
    // One latch releases all four threads together, so their calls overlap.
    start.countDown();
    for (Thread thread : threads) {
      thread.join();
    }
    // The set drops duplicates, so equal sizes mean no two jobs got the same path.
    assertEquals(jobs.size(), paths.size());
  }
}
