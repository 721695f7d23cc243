/*
 * Records the timings and template details of one print request and renders them as one
 * tab-separated line whose columns follow getStatisticsHeader. Each start method stamps the
 * current clock in milliseconds and its matching stop method stores the time elapsed since that
 * stamp, so a stop must come after its start. Calling reset clears every value so the object can
 * be reused for the next request.
 */
package norvora.util.xmlserver;

/**
 * Statistics for one print request
 */
class XMLStatistics {

  /**
   * Starts false, and reset sets it back to false.
   */
  private boolean success;
  /**
   * Milliseconds from startConnection to stopConnection; stays 0 until stopConnection runs.
   */
  private long timeElapsedConnection;

  /**
   * Clock value in epoch milliseconds; toString also prints it as the Timestamp column.
   */
  private long timeConnectionStart;

  private long timeElapsedJob;

  private long timeJobStart;

  private String jobPreviewType;

  /**
   * Length of the job preview data, printed in its own column; 0 when never set.
   */
  private int jobPreviewDataLength;

  private long timeElapsedJobPreviewSend;

  private long timeJobPreviewSendStart;

  public void startConnection() {

    timeConnectionStart = System.currentTimeMillis();
  }

  public void stopConnection() {

    // A start at 1000 and a stop at 1250 stores 250. If stopConnection runs with no
    // startConnection since reset, the start is 0, so the result is the whole current clock value.
    timeElapsedConnection = System.currentTimeMillis() - timeConnectionStart;
  }

  public void startJob() {

    timeJobStart = System.currentTimeMillis();
  }

  public void stopJob() {

    timeElapsedJob = System.currentTimeMillis() - timeJobStart;
  }

  public void startJobPreviewSend() {

    timeJobPreviewSendStart = System.currentTimeMillis();
  }

  public void stopJobPreviewSend() {

    timeElapsedJobPreviewSend = System.currentTimeMillis()
        - timeJobPreviewSendStart;
  }

  /**
   * The type of the preview (if any) requested
   *
   * @param jobPreviewType type of job
   */
  public void setJobPreviewType(String jobPreviewType) {

    this.jobPreviewType = jobPreviewType;
  }

  /**
   * The TemplateID
   *
   * @param templateID template id
   */
  public void setTemplateID(String templateID) {

    this.templateID = templateID;
  }

  /**
   * The Template version string
   *
   * @param templateVersion template version
   */
  public void setTemplateVersion(String templateVersion) {

    this.templateVersion = templateVersion;
  }

  /**
   * The Template locale
   *
   * @param templateLocale template locale
   */
  public void setTemplateLocale(String templateLocale) {
    this.templateLocale = templateLocale;
  }

  public String getTemplateID() {

    return this.templateID;
  }

  public String getTemplateLocale() {

    return this.templateLocale;
  }

  public String getTemplateVersion() {

    return this.templateVersion;
  }

  private String templateID;
  private String templateVersion;
  private String templateLocale;

  public void success() {

    this.success = true;
  }

  /**
   * All timings and template details go back to zero or null, and success to false until
   * success() is called again.
   */
  public void reset() {

    timeElapsedConnection = 0;
    timeConnectionStart = 0;
    timeElapsedJob = 0;
    timeJobStart = 0;
    timeElapsedJobPreviewSend = 0;
    timeJobPreviewSendStart = 0;
    jobPreviewDataLength = 0;
    jobPreviewType = null;
    templateID = null;
    templateLocale = null;
    templateVersion = null;
    success = false;
  }

  /**
   * Columns follow the same order as getStatisticsHeader. A null preview type, and a null or empty
   * template field, prints as "-". After reset the output is false, then "-" and five zeros, then
   * three "-" values.
   */
  public String toString() {

    StringBuffer buff = new StringBuffer();
    buff.append(success);
    buff.append("\t");

    buff.append(jobPreviewType == null ? "-" : jobPreviewType);
    buff.append("\t");

    buff.append(timeElapsedConnection);
    buff.append("\t");

    buff.append(timeElapsedJob);
    buff.append("\t");

    buff.append(timeElapsedJobPreviewSend);
    buff.append("\t");

    buff.append(jobPreviewDataLength);
    buff.append("\t");

    buff.append(timeConnectionStart);
    buff.append("\t");

    buff
        .append(templateID != null && !templateID.equals("") ? templateID : "-");
    buff.append("\t");

    buff.append(templateVersion != null && !templateVersion.equals("")
        ? templateVersion : "-");
    buff.append("\t");

    buff.append(templateLocale != null && !templateLocale.equals("")
        ? templateLocale : "-");
    // The last column ends the line with no trailing tab.
    return buff.toString();
  }

  public static String getStatisticsHeader() {

    // Ten tab-separated column names, matching the output of toString.
    return "Success" + "\t" + "Job preview type" + "\t"
        + "Elapsed connection" + "\t" + "Elapsed job" + "\t"
        + "Elapsed job preview send" + "\t" + "Job preview data length"
        + "\t" + "Timestamp" + "\t" + "Template ID" + "\t"
        + "Template version" + "\t" + "Template locale";
  }

  public void setJobPreviewDataLength(int jobPreviewDataLength) {

    this.jobPreviewDataLength = jobPreviewDataLength;
  }
}
