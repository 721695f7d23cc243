/*
 * Stand-in for the RenderX XEP renderer, which no package registry serves.
 * Only the members that the XML server calls are here.
 */
package com.renderx.xep.lib;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes each message as a line, to the console or to a writer.
 */
public class DefaultLogger implements Logger {

  /** Where the messages go */
  private final PrintWriter out;

  /** Logs to standard error. */
  public DefaultLogger() {
    this(new OutputStreamWriter(System.err));
  }

  /**
   * @param writer where the messages go
   */
  public DefaultLogger(Writer writer) {
    out = new PrintWriter(writer, true);
  }

  /** {@inheritDoc} */
  public void log(String message) {
    out.println(message);
  }
}
