package norvora.util.xmlserver;

import java.io.FileInputStream;

/**
 * Holds data objects needed to configure and construct an XMLServer.
 */
class XMLServerArgs {

  /** Configuration parameters file path */
  private String configPath;

  /** Config input stream */
  private FileInputStream configInputStream;

  /** Config dir */
  private String configDir;

  /**
   * If validation is to check against internal schema
   * <br>Optional; default is false.
   */
  private boolean schemaValidation;

  /**
   * Returns the configuration parameters file path.
   * @return The configuration parameters file path
   */
  public String getConfigPath() {
    return configPath;
  }

  /**
   * Sets the configuration parameters file path
   * @param configPath Configuration parameters file path
   */
  public void setConfigPath(String configPath) {
    // Stored as given; this setter does not check the path or open the file, so a null or missing
    // path surfaces only where the path is used.
    this.configPath = configPath;
  }

  /**
   * Returns the dir containing the configuration parameters file.
   * @return The dir containing the configuration parameters file
   */
  String getConfigDir() {
    return configDir;
  }

  /**
   * Sets the dir containing the configuration parameters file
   * @param configDir dir containing Configuration parameters file
   */
  void setConfigDir(String configDir) {
    this.configDir = configDir;
  }

  /**
   * Returns the configuration parameters file input stream.
   * @return The configuration parameters file input stream
   */
  FileInputStream getConfigInputStream() {
    return configInputStream;
  }

  /**
   * Sets the configuration parameters file input stream
   * @param configInputStream Configuration parameters file input stream
   */
  void setConfigInputStream(FileInputStream configInputStream) {
    // The stream is only held here; this class never opens or closes it, so whoever set it stays
    // responsible for closing it.
    this.configInputStream = configInputStream;
  }

  /**
   * Returns the if validation is to check against internal schema
   * @return True if validation is to check against internal schema
   */
  boolean isSchemaValidation() {
    return schemaValidation;
  }

  /**
   * Sets if validation is to check against internal schema
   * @param schemaValidation If validation is to check against internal schema
   */
  void setSchemaValidation(boolean schemaValidation) {
    // Left unset, the field keeps the Java default of false, which matches the documented optional
    // default.
    this.schemaValidation = schemaValidation;
  }

}
