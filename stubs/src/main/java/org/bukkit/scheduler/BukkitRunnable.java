// Stand-in for the Bukkit API's BukkitRunnable: a task that can be scheduled once, handed to the
// stand-in server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import stubserver.Scheduler;

/**
 * Lacks Bukkit's cancel(); the task is stopped only through the returned BukkitTask.
 */
public abstract class BukkitRunnable implements Runnable {
	private BukkitTask task;

	public synchronized BukkitTask runTask(Plugin plugin) {
		return schedule(plugin, 0, -1, false);
	}

	public synchronized BukkitTask runTaskAsynchronously(Plugin plugin) {
		return schedule(plugin, 0, -1, true);
	}

	public synchronized BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) {
		return schedule(plugin, delay, -1, true);
	}

	public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		return schedule(plugin, delay, period, false);
	}

	public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
		return schedule(plugin, delay, period, true);
	}

	private BukkitTask schedule(Plugin plugin, long delay, long period, boolean async) {
		if (task != null) throw new IllegalStateException("Already scheduled");
		task = Scheduler.INSTANCE.schedule(plugin, this, delay, period, async);
		return task;
	}
}
