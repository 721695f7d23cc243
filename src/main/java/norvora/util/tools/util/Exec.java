package norvora.util.tools.util;

import norvora.util.resources.GeneralConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Executes a command in a sub process and waits for the process to finish. The
 * std error and std out of the process are recovered and stored so they can be
 * read after the process finishes if required.
 *
 */
public class Exec {

  /**
   * The interval in millis secs to check for the end of the process.
   */
  private static final int kCheckForEndOfProcessIntervalMilliSecs = 500;

  /**
   * Description for stdout
   */
  private static final String kStandardOutDescription = "stdout";

  /**
   * Description for stderr
   */
  private static final String kStandardErrorDescription = "stderr";

  /**
   * Output captured from stderr of the process.
   */
  private String stderrString;

  /**
   * Output captured from stdout of the process.
   */
  private String stdoutString;

  /**
   * Creates a new instance of <code>Exec</code>
   *
   */
  public Exec() {
  }

  /**
   * Executes the supplied command in a forked child process and catches any
   * output sent to std error and std out. Blocks until child process has
   * finished. This method allows one to execute a single command as a single
   * string.
   *
   * @param argument the command
   * @return the exit value of the child process once it has finished executing.
   */
  public int exec(final String argument) throws Exception {
    stderrString = null;
    stdoutString = null;

    final Process process = Runtime.getRuntime().exec(argument);

    return processOutput(process);
  }

  /**
   * Executes the supplied command in a forked child process and catches any
   * output sent to std error and std out. Blocks until child process has
   * finished. This method allows the command and any parameters to be sent as
   * an array of strings.
   *
   * @param arguments the command and its arguments
   * @return the exit value of the child process once it has finished executing.
   */
  public int exec(final String[] arguments) throws Exception {

    return exec(arguments, null);
  }

  /**
   * Executes the supplied command in a forked child process and catches any
   * output sent to std error and std out. Blocks until child process has
   * finished. This method allows the command and any parameters to be sent as
   * an array of strings.
   *
   * @param arguments the command and its arguments
   * @param directory the working directory of the child process
   * @return the exit value of the child process once it has finished executing.
   */
  public int exec(final String[] arguments, final File directory)
    throws Exception {
    stderrString = null;
    stdoutString = null;

    // A null environment makes the child inherit this process's environment, and a null directory
    // runs it in the current working directory.
    final Process process =
      Runtime.getRuntime().exec(arguments, null, directory);

    // Both public entry points clear the previous output before running, so a failed launch leaves
    // the getters returning null, not stale output.
    return processOutput(process);
  }

  /**
   * Set up monitoring and handling for the running process.
   *
   * @param process the running process
   */
  private int processOutput(final Process process) throws Exception {

    // We must read the stderr and stdout from the process otherwise the
    // process may block when it tries to output. Use separate threads to do
    // the reading so the main thread blocks while the process is running:
    final StreamGobbler errorGobbler =
      new StreamGobbler(process.getErrorStream(), kStandardErrorDescription);
    // Both gobblers start before the exit value is polled; otherwise a child that fills a pipe
    // buffer would block forever and never exit.
    final StreamGobbler outputGobbler =
      new StreamGobbler(process.getInputStream(), kStandardOutDescription);
    errorGobbler.start();
    outputGobbler.start();

    int returnValue = 0;
    // Loop checking the exit value of the process. This blocks the current
    // thread, preventing it returning until the sub process has ended:
    while (true) {
      try {
        // exitValue throws IllegalThreadStateException while the child is still running, which is
        // what drives this polling loop.
        returnValue = process.exitValue();
        // Ensure that the threads that read the stderr and stdout are
        // stopped.
        errorGobbler.stopWhenReady();
        // The gobblers are stopped only after the child has exited, so no more output can arrive
        // once they drain what is buffered.
        outputGobbler.stopWhenReady();
        break;
      } catch (final IllegalThreadStateException e) {
        // Polling every 500 ms means a command can take up to half a second longer than it really
        // ran before this returns.
        Thread.sleep(kCheckForEndOfProcessIntervalMilliSecs);
      }
    }
    // Strings containing the std error and std out can be recovered once
    // the process has finished:
    stderrString = errorGobbler.getOutput();
    // Output is read only after both gobblers have stopped, so the buffers are complete when they
    // are copied.
    stdoutString = outputGobbler.getOutput();
    // The child has ended and its output is read, so its streams are closed.
    process.getOutputStream().close();
    process.getInputStream().close();
    process.getErrorStream().close();

    return returnValue;
  }

  /**
   * Main method allows java programs that want to use this class to execute
   * commands by instantiating a new Exec object providing any output until the
   * command has completed and then capture and destroy the object when the
   * command given has returned.
   *
   * @param arguments command to be executed
   */
  public static void main(final String[] arguments) throws Exception {

    final Exec execWrapper = new Exec();

    execWrapper.exec(arguments);
  }

  /**
   * @return the captured output from the standard error stream resulting from
   * the execution of the command given to the {@link #exec(String[])} method or
   * <code>null</code> if the command has not yet been executed.
   */
  public String getStdErrString() {
    return stderrString;
  }

  /**
   * @return the captured output from the standard out stream resulting from the
   * execution of the command given to the {@link #exec(String[])} method or
   * <code>null</code> if the command has not yet been executed.
   */
  public String getStdOutString() {
    return stdoutString;
  }

  /**
   * This inner class facilitates concurrent processing on several threads.
   */
  private static class StreamGobbler extends Thread {

    /**
     * The interval in millis secs to check the buffer size.
     */
    private static final int kCheckBufferIntervalMilliSecs = 1000;

    /**
       * String for a bad stop message
       */
    private static final String kBadThreadStopMessage =
      "Thread failed to stop gracefully ";

    /**
     * Flag set to tell the run method to continue.
     */
    private volatile boolean shouldContinue = true;

    /**
     * Input Stream
     */
    private final InputStream inputStream;

    /**
     * Stream description
     */
    private final String streamDescription;

    /**
     * Flag set to tell the run method is still running.
     */
    private volatile boolean stillRunning = true;

    /**
     * The characters read on the input stream.
     */
    private final StringBuffer outputBuffer = new StringBuffer();

    /**
     * The failure that ended the reading early, if any.
     */
    private IOException readFailure;

    /**
     * Creates a new instance of <code>StreamGobbler</code>
     *
     * @param inputStream stream to get the input
     * @param description description of the stream
     */
    StreamGobbler(InputStream inputStream, final String description) {

      this.inputStream = inputStream;
      streamDescription = description;
    }

    /**
     * Reads the stream until it terminates.
     */
    @Override
    public void run() {

      try {

        final InputStreamReader isr = new InputStreamReader(
          inputStream, GeneralConstants.kUTF8);

        char c;
        while (true) {
          // A stopped gobbler still drains everything ready before it exits; it breaks only when
          // nothing is ready and the stop flag is set.
          if (isr.ready()) {
            // read returns -1 at end of stream; ready is checked first so the cast only sees a
            // real character here.
            c = (char) isr.read();
            outputBuffer.append(c);
          } else if (shouldContinue) {
            // wait
            try {
              // Sleeping a second between empty checks means stopWhenReady may wait up to about a
              // second before this thread notices the flag.
              Thread.sleep(kCheckBufferIntervalMilliSecs);
            } catch (InterruptedException ie) {
            }
          } else {
            break;
          }
        }

      } catch (IOException ioe) {
        ioe.printStackTrace();
        readFailure = ioe;
      }
      // This is cleared even after an IOException, so stopWhenReady does not time out on a failed
      // stream.
      stillRunning = false;
    }

    /**
     * @return the output read from the stream as a String.
     */
    public String getOutput() {

      return outputBuffer.toString();
    }

    /**
     * @return string representation of the object.
     */
    @Override
    public String toString() {

      return GeneralConstants.kSpace + streamDescription
          + GeneralConstants.kSpace + super.toString();
    }

    /**
     * Stops the execution of the run method when ready (i.e. once the run
     * method has read the stream to the end and terminated normally).
     *
     * @throws Exception if the run method fails to stop successfully, or the
     * IOException that ended the reading of the stream
     */
    public void stopWhenReady() throws Exception {

      shouldContinue = false;

      // Wait for a maximum of 10 seconds
      for (int i = 0; (i < 200) && stillRunning; i++) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException ie) {
        }
      }

      if (stillRunning) {
        // Reaching this means run was still busy after 10 seconds, and the exception reaches the
        // caller of exec.
        throw new Exception(kBadThreadStopMessage + streamDescription);
      }
      if (readFailure != null) {
        // The output was cut short, so the caller is told rather than given part of it
        throw readFailure;
      }
    }
  }
}
