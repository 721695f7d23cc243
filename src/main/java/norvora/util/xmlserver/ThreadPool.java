package norvora.util.xmlserver;

import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;

/**
 * Simple thread pool with a configurable number of threads. Tasks submitted
 * are queued up for handling by a thread. The execute() method will block
 * if the pool is unable to accept any more tasks.
 */
public class ThreadPool {
  
  /** The logger. */
  private static final Logger kLogger =
    Logger.getLogger(ThreadPool.class);
    
  /** Simple, 'no-op' task that is queued to signal the end of task processing */
  private static final ThreadPoolTask kStopTask = 
    new ThreadPoolTask() {
        // Identity-compared in handleRun; never actually run.
        public void run() { };
        public String getStatistics() { return null; };
    };
    
  /** Bounded task queue */
  private final BoundedLinkedQueue queue;

  /** Worker threads */
  private final Thread [] threads;
  
  /** Is a shutdown in progress? */
  private volatile boolean shutdownInProgress;
  
  /**
   * Create a new thread pool
   * 
   * @param noOfThreads The number of threads in the pool
   * @param queueSize The size of the queue ahead of the threads
   * @param statsFolder An optional folder where performance statistics will be written by each worker.
   * If the parameter is not null, a file will be created for each worker thread, in this folder.
   * @param statsHeader An optional parameter that, if supplied, will be written as header to the file(s) created by the workers. Used in conjunction
   * with statsFolder.  
   */
  public ThreadPool(int noOfThreads, int queueSize, final File statsFolder, final String statsHeader) {
    
    // The queue holds queueSize tasks at most; execute blocks once it is full.
    queue = new BoundedLinkedQueue(queueSize);
    threads = new Thread[noOfThreads];
    for (int i = 0; i < noOfThreads; ++i) {
      Thread thread = new Thread("ThreadPoolWorker-" + (i + 1)) {
        public void run() {
          handleRun(this.getName(), statsFolder, statsHeader);
        }
      };
      threads[i] = thread;
      // Non-daemon workers keep the JVM alive until they take a stop task.
      thread.setDaemon(false);
    }
  }

  /**
   * Start the pool
   */
  public void start() {
    
    for (int i = 0; i < threads.length; ++i) {
      threads[i].start();
    }
  }
  
  /**
   * Queue a new task
   * 
   * @param task The task
   * 
   * @throws InterruptedException Thread interrupted
   * @throws ShutdownInProgressException Shutdown in progress and tasks can't be queued any more
   */
  public synchronized void execute(ThreadPoolTask task)
    throws InterruptedException, ShutdownInProgressException {
    
    if(shutdownInProgress) {
      throw new ShutdownInProgressException();
    }
    
    queue.put(task);
  }
  
  /**
   * Initiate a shutdown. Once this method has been called, no new task will be accepted.
   * 
   * @param callback A callback implementation to be invoked when all the pending tasks have been
   * processed and the pool has been shut down.
   */
  public synchronized void shutdown(final ShutdownCallback callback) {
    
    // Set before the stop tasks go in, so a task passed to execute afterwards is refused rather
    // than queued behind them; execute holds the same lock, so no put lands after a stop task.
    shutdownInProgress = true;
    
    // Queue up some stop tasks to terminate threads
    for (int i = 0; i < threads.length; ++i) {
      try {
        // This put blocks while the queue is full, so shutdown waits here until workers make room;
        // an interrupt leaves one stop task unqueued and one worker never exits.
        queue.put(kStopTask);
      } catch (InterruptedException ie) {
        kLogger.error(XMLMessage.get("ERR_JOB_INTERRUPTED"), ie);
      }
    }
    
    // Start one thread that will clean up after all the workers
    Thread shutdownThread = new Thread("ShutdownThread") {
      public void run() {
        // Monitor and wait for the queue to empty
        while(queue.peek() != null) {
          try {
            Thread.sleep(50);
          } catch (InterruptedException ie) {
            kLogger.error(XMLMessage.get("ERR_Q_CLEAN_INTERRUPTED"), ie);
            // On interrupt the wait stops early and the callback still runs.
            break;
          }
        }
        
        // Notify the application that the pool has been fully shut down
        callback.shutDownOk();
      }
    };    
    // Non-daemon, so the JVM waits for the callback to run.
    shutdownThread.setDaemon(false);
    shutdownThread.start();    
  }
  
  /**
   * Return the number of tasks currently waiting in the queue
   * @return The number of tasks
   */
  public int getQueueLength() {
    
    return queue.size();
  }
  
  /**
   * Implementation of the worker thread. Keeps looping until a 
   * 'stop' task is encountered.
   * 
   * @param threadName The name of the current thread
   * @param statsFolder Optional stats folder to write performance stats to
   * @param statsHeader Header written to the file when created
   */
  /* package */
  void handleRun(String threadName, File statsFolder, String statsHeader) {
    
    BufferedWriter buffStats = null;
    
    try {
      
      if (statsFolder != null) {
        if (!statsFolder.exists()) {
          statsFolder.mkdirs();
        }
        // One file per worker, named after the thread, so workers never write to the same file.
        buffStats = 
          new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(statsFolder, threadName)), "UTF-8"));

        // Write the header to the stats file
        if(statsHeader != null) {
          buffStats.write(statsHeader);
          buffStats.newLine();
        }
      }
      
      for (;;) {
        ThreadPoolTask task = (ThreadPoolTask)queue.take();
        
        // Each worker exits on the first stop task it takes; shutdown queues one per thread, so
        // every worker ends after the tasks queued ahead of them.
        if (task == kStopTask) {
          break;
        }
        
        try {
          task.run();
        
          // Write the task performance stats to a file, if present
          if (buffStats != null) {
            String statistics = task.getStatistics();
            
            // Only write the stats if present
            if(statistics != null) {
              buffStats.write(statistics);
              buffStats.newLine();
            }
          }
          
        } catch (Throwable t) {
          // Catch all failures during task execution, the thread itself will be safe
          kLogger.error("Task execution failed in thread " + threadName + ". Error: ", t);
        }
      }
      
      
    } catch (Exception e) {
      // Catch everything else and just terminate, un-handled Throwable will cause the thread to be destroyed!
      kLogger.error("Thread " + threadName + " failed with an unexpected error: ", e);
    } finally {
      if(buffStats != null) {
        try {
          buffStats.close();
        } catch (IOException ie) {
          kLogger.error(XMLMessage.get("ERR_SVR_IO_EXCEPTION"), ie);
        }
      }
    }
  }
  
  /**
   * @return If a shutdown process has already been initiated
   */
  public boolean isShutdownInProgress() {
    
    return shutdownInProgress;
  }
}
