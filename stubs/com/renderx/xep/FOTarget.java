/*
 * Stand-in for the RenderX XEP renderer, which no package registry serves.
 * Only the members that the XML server calls are here.
 */
package com.renderx.xep;

import java.io.OutputStream;

/**
 * Where a formatted document goes, and in which format.
 */
public class FOTarget {

  /** The stream the document is written to */
  final OutputStream stream;

  /** The output format, such as "PDF" */
  final String format;

  /**
   * @param stream the stream the document is written to
   * @param format the output format, such as "PDF"
   */
  public FOTarget(OutputStream stream, String format) {
    this.stream = stream;
    this.format = format;
  }
}
