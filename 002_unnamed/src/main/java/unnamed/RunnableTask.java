/*
 * Wraps a Runnable as a TimerTask so that a Timer can schedule it.
 */
package unnamed;

import java.util.TimerTask;

final class RunnableTask extends TimerTask {
   private Runnable task;

   RunnableTask(Runnable task) {
      this.task = task;
   }

   public final void run() {
      this.task.run();
   }
}
