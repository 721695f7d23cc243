package norvora.util.xmlserver;

/**
 * Interface for a task that can be executed by the thread pool.
 */
public interface ThreadPoolTask extends Runnable {

  /**
   * Get any optional statistics gathered by the task.
   * This method will be invoked by the workers after the task has been executed.
   * 
   * @return A line of statistics to write to an output file for each task processed, or <code>null</code>
   * if no statistics are available.
   */
  String getStatistics();
}
