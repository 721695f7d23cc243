/*
 * Stand-in for the RenderX XEP renderer, which no package registry serves.
 * Only the members that the XML server calls are here; the formatting itself
 * is handed to Apache FOP.
 */
package com.renderx.xep;

import com.renderx.xep.lib.Logger;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.apps.Fop;
import org.xml.sax.SAXException;

/**
 * Applies an XSL template to a document and formats the resulting
 * formatting objects.
 */
public class FOTransformer {

  /** The template that gives the formatting objects */
  private final Transformer transformer;

  /** The formatter */
  private final FormatterImpl formatter;

  /** Receives the messages of the run */
  private final Logger logger;

  /**
   * @param transformer the XSL template
   * @param formatter the formatter
   * @param logger receives the messages of the run
   */
  public FOTransformer(Transformer transformer, FormatterImpl formatter,
    Logger logger) {
    this.transformer = transformer;
    this.formatter = formatter;
    this.logger = logger;
  }

  /**
   * Formats the source through the template into the target.
   *
   * @param source the XML document
   * @param target where the formatted document goes
   * @throws TransformerException when the template fails
   * @throws SAXException when the formatting objects cannot be formatted
   * @throws IOException when the target cannot be written
   */
  public void transform(Source source, FOTarget target)
    throws TransformerException, SAXException, IOException {
    String mimeType = "PDF".equalsIgnoreCase(target.format)
      ? "application/pdf" : target.format;
    Fop fop = formatter.fopFactory.newFop(mimeType, target.stream);
    transformer.transform(source, new SAXResult(fop.getDefaultHandler()));
    logger.log(target.format + ": " + fop.getResults().getPageCount()
      + " pages");
  }
}
