package norvora.util.xmlserver;

import java.io.InputStream;

/**
 * Provides a consistent interface to print mechanisms on various platforms.
 *
 */
interface PrintHandler {

  /**
   * Constant to store file not found string
   */
  final static String kFileNotFound = "File not found";

  /**
   * Constant to store printer found string
   */
  final static String kPrinterFound = "Printer Found";

  /**
   * Constant to store printer not found string
   */
  final static String kPrinterNotFound = "no printer services found";

  /**
   * Constant to store print exception message string
   */
  final static String kPrintExceptionText = "Print Exception";

  /**
   * Separator used when forming error messages
   */
  final static String kColon = " : ";

  /**
   * Print the contents of the file to the named printer.
   *
   * @param attachment - Input attachment to print.
   * @param printerName - Printer name.
   * @throws XMLServerPrintException - Print Exception
   */
  public void print(String attachment, String printerName)
    throws XMLServerPrintException;

  /**
   * Print the contents of the input stream to the named printer.
   *
   * @param stream - Input stream of print data.
   * @param printerName - Printer name.
   * @throws XMLServerPrintException - Print Exception
   */
  public void print(InputStream stream, String printerName)
    throws XMLServerPrintException;

}
