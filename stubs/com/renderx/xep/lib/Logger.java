/*
 * Stand-in for the RenderX XEP renderer, which no package registry serves.
 * Only the members that the XML server calls are here.
 */
package com.renderx.xep.lib;

/**
 * Receives the messages of a formatting run.
 */
public interface Logger {

  /** A logger that discards every message. */
  Logger NULL_LOGGER = new Logger() {
    public void log(String message) {
    }
  };

  /**
   * @param message a message of the formatting run
   */
  void log(String message);
}
