/*
 * The logger of the tasks that move reader and browser work between the background and UI threads.
 */
package app.reader.ui;

public final class WorkerLog {
   static {
      Logger logger = new Logger();
      logger.tag = "worker";
      log = logger;
   }

   public static final Logger log;
}
