/*
 * Stand-in for the RenderX XEP renderer, which no package registry serves.
 * Only the members that the XML server calls are here; the formatting itself
 * is handed to Apache FOP.
 */
package com.renderx.xep;

import com.renderx.xep.lib.ConfigurationException;

import java.io.File;
import java.util.Properties;

import org.apache.fop.apps.FopFactory;

/**
 * A formatter of XSL formatting objects, shared between runs.
 */
public class FormatterImpl {

  /** The FOP factory that formats the documents */
  final FopFactory fopFactory = FopFactory.newInstance();

  /**
   * A formatter with the default settings.
   *
   * @throws ConfigurationException never for the defaults
   */
  public FormatterImpl() throws ConfigurationException {
    this(new Properties());
  }

  /**
   * A formatter configured by the file that the property CONFIG names, read
   * as an Apache FOP configuration.
   *
   * @param properties the settings
   * @throws ConfigurationException when the configuration cannot be read
   */
  public FormatterImpl(Properties properties) throws ConfigurationException {
    String config = properties.getProperty("CONFIG");
    if (config != null && config.length() > 0) {
      try {
        fopFactory.setUserConfig(new File(config));
      } catch (Exception e) {
        throw new ConfigurationException(e.getMessage(), e);
      }
    }
  }

  /** Releases what the last run cached, such as images. */
  public void cleanup() {
    fopFactory.getImageManager().getCache().clearCache();
  }
}
