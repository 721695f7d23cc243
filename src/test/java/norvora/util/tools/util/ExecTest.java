/*
 * Checks that Exec.exec returns the command's exit value and keeps its standard output and
 * standard error apart, each with its trailing newline.
 */
package norvora.util.tools.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Running a command and capturing its output.
 */
class ExecTest {

  @Test
  void givesExitValueAndOutput() throws Exception {
    Exec exec = new Exec();
    assertEquals(3, exec.exec(new String[] {
      "sh", "-c", "echo out; echo err >&2; exit 3"}));
    assertEquals("out\n", exec.getStdOutString());
    assertEquals("err\n", exec.getStdErrString());
  }
}
