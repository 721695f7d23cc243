package norvora.util.xmlserver;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.xml.transform.Transformer;

/**
 * Class responsible for handling and generating a single document job. In
 * general this class gets called with all the necessary prerequisites; a
 * loaded XML configuration, a stream containing the XML document, and the
 * XSL template. In the case of a document preview a byte array is returned
 * that represents the file contents of the preview document.
 */
class XMLJobHandler {

  /** Approximate ByteArrayOutputStream size for document preview */
  private final static int kPreviewBufferSize = 65536;

  /** XML configuration for this job */
  private final XMLConfiguration xmlConfig;

  /** The real time statistics for this job if collected */
  private final XMLStatistics statistics;

  /**
   * Creates a new instance using the configuration passed in.
   *
   * @param configuration
   *        The configuration for this job, never <code>null</code>.
   * @param statistics
   *        The statistics for this job, or <code>null</code> if not collected.
   */
  XMLJobHandler(XMLConfiguration configuration, XMLStatistics statistics) {
    xmlConfig = configuration;
    this.statistics = statistics;
  }

  /**
   * Generates the document to a file location. The file location is a
   * configuration from the <code>XMLConfiguration</code>.
   *
   * @param xslTemplate
   *        The XSL template object, never <code>null</code>.
   * @param xmlDataStream
   *        The XML document to generation template against, never
   *        <code>null</code>.
   *
   * @throws IOException
   *         When the stream has problems.
   * @throws XMLJobException
   *         When there is a problem serving the job.
   */
  private void processFileJob(
    Transformer xslTemplate,
    InputStreamReader xmlDataStream)
    throws IOException, XMLJobException {
    // Overwritten by the job type once the temporary file is open, so FILE is recorded only when
    // the file cannot be opened.
    if (statistics != null) {
      statistics.setJobPreviewType("FILE");
    }
    FileOutputStream outFile;
    try {
      // An existing file at this path is truncated.
      outFile = new FileOutputStream(xmlConfig.getTmpFilePath());
    } catch (FileNotFoundException e) {
      throw new XMLJobException(XMLMessage.get("ERR_JOB_TEMP_NO_WRITE"), e);
    }
    try {
      if (statistics != null) {
        statistics.setJobPreviewType(xmlConfig.getJobType());
      }
      generateDocToOutputStream(xslTemplate, xmlDataStream, outFile);
    } catch (XMLJobException e) {
      try {
        outFile.close();
      } catch (IOException e1) {
        // Secondary error, give main error.
      }
      throw e;
    } catch (NullPointerException e) {
      try {
        outFile.close();
      } catch (IOException e1) {
        // Secondary error, give main error.
      }
      throw new XMLJobException(XMLMessage.get("ERR_JOB_RENDER_FAILURE"), e);
    }
    // The data stream is closed only on success. Closing the reader reaches the protocol stream,
    // whose close does nothing, so the socket stays open.
    outFile.close();
    xmlDataStream.close();
  }

  /**
   * Generates the document to the correct location based on the job type.
   * Depending upon the settings and the type of output being used this method
   * will store the document either on the file system, a command pipe, or
   * return a byte array representing a small preview version.
   *
   * @param xslTemplate
   *        The XSL template object, never <code>null</code>.
   * @param xmlDataStream
   *        The XML document to generation template against, never
   *        <code>null</code>.
   * @return A byte array of the document if a small preview document, or
   *         <code>new byte[0]</code> for all other jobs.
   * @throws XMLJobException
   *         When there is a problem serving the job.
   */
  byte[] processJob(
    Transformer xslTemplate,
    InputStreamReader xmlDataStream)
    throws XMLJobException {
    try {
      if (statistics != null) {
        statistics.startJob();
      }
      // Checked before pipe mode, so a preview is always returned to the caller and never sent to
      // the command.
      if (xmlConfig.isPreview()) {
        return processPreviewJob(xslTemplate, xmlDataStream);
      }
      if (XMLConfiguration.isUsingPipe()) {
        processPipeJob(xslTemplate, xmlDataStream);
        return new byte[0];
      } else {
        processFileJob(xslTemplate, xmlDataStream);
        return new byte[0];
      }
    } catch (IOException e) {
      throw new XMLJobException(
        XMLMessage.get("ERR_JOB_IO_PROBLEM"), e);
    } finally {
      if (statistics != null) {
        statistics.stopJob();
      }
    }
  }

  /**
   * Generates the document using a command pipe to process the result.
   *
   * @param xslTemplate
   *        The XSL template object, never <code>null</code>.
   * @param xmlDataStream
   *        The XML document to generation template against, never
   *        <code>null</code>.
   * @throws IOException
   *         When the stream has problems.
   * @throws XMLJobException
   *         When there is a problem serving the job.
   */
  private void processPipeJob(
    Transformer xslTemplate,
    InputStreamReader xmlDataStream)
    throws IOException, XMLJobException {
    if (statistics != null) {
      statistics.setJobPreviewType("PIPE");
    }
    ProcessOutputSinkThread outThread = null, errThread = null;
    Process printProcess = null;
    try {
      try {
        // Runtime.exec splits the command string on whitespace and runs it without a shell.
        printProcess = Runtime.getRuntime().exec(xmlConfig.getServerCommand());
      } catch (IOException e) {
        throw new XMLJobException(XMLMessage.get("ERR_JOB_CMD_NO_OPEN"), e);
      } catch (SecurityException e) {
        throw new XMLJobException(XMLMessage.get("ERR_JOB_CMD_NO_RUN"), e);
      }
      OutputStream processStdin = printProcess.getOutputStream();

      // The sink threads drain the command's output. A command that writes more than the pipe
      // buffer holds blocks when nobody reads it, and waitFor would then never return.
      if (XMLConfiguration.isUsingStdoutSink()) {
        outThread = new ProcessOutputSinkThread(printProcess.getInputStream());
      }
      if (XMLConfiguration.isUsingStderrSink()) {
        errThread = new ProcessOutputSinkThread(printProcess.getErrorStream());
      }
      generateDocToOutputStream(xslTemplate, xmlDataStream, processStdin);
      xmlDataStream.close();
      // Closing stdin tells the command that the document is complete. It must come before
      // waitFor, or a command reading to end of input never exits.
      processStdin.close();
      int exitValue = printProcess.waitFor();
      if (exitValue != 0) {
        throw new XMLJobException(
          XMLMessage.get("ERR_JOB_CMD_FAILED") + " " + exitValue);
      }
    } catch (InterruptedException e) {
      throw new XMLJobException(XMLMessage.get("ERR_JOB_INTERRUPTED"), e);
    } catch (XMLConfigException e) {
      throw new XMLJobException(XMLMessage.get("ERR_JOB_CONFIG_PROBLEM"), e);
    } finally {
      // Each sink gets a stop request and half a second to finish before it is destroyed.
      if (XMLConfiguration.isUsingStdoutSink()
        && outThread != null && outThread.isAlive()) {
        outThread.stopReading();
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          // Doesn't matter as only wait for 0.5 sec anyway
        }
        if (outThread.isAlive()) {
          outThread.destroy();
        }
      }
      if (XMLConfiguration.isUsingStderrSink()
        && errThread != null && errThread.isAlive()) {
        errThread.stopReading();
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          // Doesn't matter as only wait for 0.5 sec anyway
        }
        if (errThread.isAlive()) {
          errThread.destroy();
        }
      }
      if (printProcess != null) {
        // Ends a command still waiting for the rest of a failed document
        printProcess.destroy();
      }
    }
  }

  /**
   * Generates a preview document and returns it as a byte array to the caller.
   *
   * @param xslTemplate
   *        The XSL template object, never <code>null</code>.
   * @param xmlDataStream
   *        The XML document to generation template against, never
   *        <code>null</code>.
   * @return A byte array representation of the document.
   * @throws IOException
   *         When the stream has problems.
   * @throws XMLJobException
   *         When there is a problem serving the job.
   */
  private byte[] processPreviewJob(
    Transformer xslTemplate,
    InputStreamReader xmlDataStream)
    throws IOException, XMLJobException {
    // This is only the starting capacity; the buffer grows for larger previews.
    ByteArrayOutputStream docData
      = new ByteArrayOutputStream(kPreviewBufferSize);
    generateDocToOutputStream(xslTemplate, xmlDataStream, docData);
    xmlDataStream.close();
    return docData.toByteArray();
  }

  /**
   * The actual document generation step lies in this method. For a given
   * <code>DocumentGenerator</code> the document is generated and sent direct to
   * the <code>OutputStream</code>. This method will fail the job if the stream
   * is <code>null</code> or the class
   * <code>DocumentGenerator.generateDocument</code> throws an exception.
   *
   * @param xslTemplate
   *        The XSL template used to generate the document, never
   *        <code>null</code>.
   * @param xmlDataStream
   *        The XML document to generate against the XSL template, never
   *        <code>null</code>.
   * @param outputStream
   *        The output stream to write the document to, never <code>null</code>.
   *
   * @throws XMLJobException
   *         If there is a problem generating the document
   */
  private void generateDocToOutputStream(
    Transformer xslTemplate,
    InputStreamReader xmlDataStream,
    OutputStream outputStream)
    throws XMLJobException {
    // This processes all PDF job types to use the correct direction based on
    // the locale
    try {
      // PDF jobs get a writing direction suffix from the template locale, so each direction can
      // map to its own generator. The match is case-insensitive and the lookup key is upper-cased.
      String jobType = xmlConfig.getJobType();
      if (jobType.equalsIgnoreCase(XMLConfiguration.kJobTypePDF)) {
        jobType += XMLServerUtils.getWritingDirectionBasedOnLocale(
          xmlConfig.getTemplateLocale());
      }
      DocumentGenerator jobImpl = xmlConfig.getJobImpl(jobType.toUpperCase());
      jobImpl.generateDocument(xslTemplate, xmlDataStream, outputStream);
    } catch (XMLJobException e) {
      // When the cause is a NullPointerException, the wrapped exception is left out of the new
      // one.
      if (e.getCause() instanceof NullPointerException) {
        throw new XMLJobException(XMLMessage.get("ERR_JOB_RENDER_FAILURE"));
      }
      throw new XMLJobException(XMLMessage.get("ERR_JOB_RENDER_FAILURE"), e);
    } catch (NullPointerException e) {
      throw new XMLJobException(XMLMessage.get("ERR_JOB_RENDER_FAILURE"), e);
    } catch (Exception e) {
      throw new XMLJobException(XMLMessage.get("ERR_JOB_RENDER_FAILURE"), e);
    }
  }

}
