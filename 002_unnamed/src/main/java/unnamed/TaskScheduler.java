/*
 * A lazily created singleton that owns one Timer. Every task it schedules runs on that timer's
 * single background thread, one after another.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务: 按固定间隔重复执行Runnable
 */
public final class TaskScheduler {

	private static TaskScheduler instance = null;

	private final Timer timer = new Timer();

	private TaskScheduler() {
	}

	public static synchronized TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	/**
	 * 每隔period毫秒执行一次task, 首次在period毫秒后
	 * @return 可取消的定时任务
	 */
	public final TimerTask schedule(Runnable task, long period) {
		TimerTask timerTask = new RunnableTask(task);
		// The first run comes one period in, e.g. 500 gives runs at 500, 1000, 1500 ms; cancelling
		// the returned task stops it.
		timer.schedule(timerTask, period, period);
		return timerTask;
	}
}
