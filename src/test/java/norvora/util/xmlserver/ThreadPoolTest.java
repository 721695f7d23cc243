/*
 * Runs five tasks through a pool of two workers and then shuts it down. It checks that every task
 * ran and that the statistics folder holds one file per worker. Each file must start with the
 * given header, and together the files must hold one statistics line per task.
 */
package norvora.util.xmlserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pool that runs the connections.
 */
class ThreadPoolTest {

  @Test
  void tasksRunAndEachWorkerWritesItsStatistics(@TempDir File dir)
    throws Exception {
    File stats = new File(dir, "stats");
    ThreadPool pool = new ThreadPool(2, 10, stats, "HEADER");
    pool.start();
    final AtomicInteger runs = new AtomicInteger();
    for (int i = 0; i < 5; i++) {
      pool.execute(new ThreadPoolTask() {
        public void run() {
          runs.incrementAndGet();
        }

        public String getStatistics() {
          return "LINE";
        }
      });
    }
    final CountDownLatch done = new CountDownLatch(1);
    // The callback counts the latch down once the pool reports shutdown, and the await bounds the
    // wait to ten seconds.
    pool.shutdown(() -> done.countDown());
    assertTrue(done.await(10, TimeUnit.SECONDS));
    assertTrue(pool.isShutdownInProgress());
    assertEquals(5, runs.get());

    // The pause gives the workers time to write their statistics files after the callback, since
    // nothing else here waits for them.
    Thread.sleep(500);
    File[] files = stats.listFiles();
    assertEquals(2, files.length);
    List<String> lines = new ArrayList<>();
    for (File file : files) {
      List<String> fileLines = Files.readAllLines(file.toPath());
      assertEquals("HEADER", fileLines.get(0));
      lines.addAll(fileLines.subList(1, fileLines.size()));
    }
    assertEquals(5, lines.size());
  }
}
