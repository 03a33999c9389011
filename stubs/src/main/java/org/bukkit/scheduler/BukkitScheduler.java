// Stand-in for the Bukkit API's scheduler: a tick is 50 ms; tasks run on one thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
	private final List<Future<?>> tasks = new ArrayList<>();

	public int scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(pool.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS));
		return tasks.size();
	}

	public void cancelTask(int taskId) {
		if (taskId > 0) {
			// An id above the number of scheduled tasks throws here, unlike Bukkit, which ignores
			// it.
			tasks.get(taskId - 1).cancel(false);
		}
	}

	public void shutdown() {
		pool.shutdownNow();
	}
}
