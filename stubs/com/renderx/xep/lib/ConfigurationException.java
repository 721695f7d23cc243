/*
 * Stand-in for the RenderX XEP renderer, which no package registry serves.
 * Only the members that the XML server calls are here.
 */
package com.renderx.xep.lib;

/**
 * Raised when a formatter cannot be configured.
 */
public class ConfigurationException extends Exception {

  /** Serial version UID */
  private static final long serialVersionUID = 1L;

  /**
   * @param message what went wrong
   * @param cause the underlying failure
   */
  public ConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }
}
