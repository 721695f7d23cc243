package norvora.util.xmlserver;

/**
 * "Shutdown is OK" callback.
 *
 * <p>
 * Implementors of this interface may register themselves with a JobController
 * instance (see the JobController constructor) thus being signalled
 * asynchronously by the controller that the queue is empty and that no more
 * jobs are being processed. This being the ideal time to shutdown the server
 * non-abruptly.
 * </p>
 *
 *
 */
public interface ShutdownCallback {

  /**
   * The JobController is signalling to its users that there is no work
   * currently on the queue or being processed and hence it is idle.
   *
   * The implementation represented by <code>this</code> should immediately
   * initiate the shutdown sequence.
   */
  void shutDownOk();
}
