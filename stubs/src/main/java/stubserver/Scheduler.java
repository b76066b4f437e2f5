// Part of the stand-in Minecraft server: runs tasks on the main thread at 20 ticks a second, and
// asynchronous tasks on a pool.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class Scheduler {
	public static final Scheduler INSTANCE = new Scheduler();
	/** Milliseconds a tick lasts, 50 as on a server unless -Dstubserver.tickMillis says otherwise */
	static final long TICK_MILLIS = Long.getLong("stubserver.tickMillis", 50);

	private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, runnable -> {
		Thread thread = new Thread(runnable, "Server scheduler");
		thread.setDaemon(true);
		return thread;
	});
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;

	private class Task implements BukkitTask {
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		final boolean async;
		long nextTick;
		ScheduledFuture<?> future;

		Task(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.period = period;
			this.async = async;
			this.nextTick = currentTick + Math.max(delay, 1);
		}

		void run() {
			try {
				runnable.run();
			} catch (Throwable t) {
				System.out.println("Task of " + plugin.getDescription().getName() + " threw an exception");
				t.printStackTrace();
			}
		}

		@Override
		public void cancel() {
			synchronized (tasks) {
				tasks.remove(this);
			}
			if (future != null) future.cancel(false);
		}
	}

	public BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
		Task task;
		synchronized (tasks) {
			task = new Task(plugin, runnable, delay, period, async);
			tasks.add(task);
		}
		// Async delays and periods here are wall-clock milliseconds on the pool, not ticks counted
		// by the main loop as on a server, so they keep pace even when the main loop lags.
		if (async) {
			task.future = period > 0
					? pool.scheduleAtFixedRate(task::run, delay * TICK_MILLIS, period * TICK_MILLIS, TimeUnit.MILLISECONDS)
					: pool.schedule(() -> { task.cancel(); task.run(); }, delay * TICK_MILLIS, TimeUnit.MILLISECONDS);
		}
		return task;
	}

	/** Runs on the main thread once a tick: runs the synchronous tasks that are due. */
	void tick() {
		List<Task> due = new ArrayList<>();
		synchronized (tasks) {
			currentTick++;
			for (Task task : tasks) {
				if (!task.async && task.nextTick <= currentTick) due.add(task);
			}
		}
		for (Task task : due) {
			if (task.period > 0) task.nextTick = currentTick + task.period;
			else task.cancel();
			task.run();
		}
	}

	void cancelTasks(Plugin plugin) {
		List<Task> owned;
		synchronized (tasks) {
			owned = tasks.stream().filter(task -> task.plugin == plugin).toList();
		}
		owned.forEach(Task::cancel);
	}
}
