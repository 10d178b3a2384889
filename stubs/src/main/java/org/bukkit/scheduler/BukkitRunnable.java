// Stand-in for the Bukkit API's BukkitRunnable, not the real thing: the stand-in server runs it.
package org.bukkit.scheduler;

import org.bukkit.StandInServer;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable
{
	// Runs the task delay ticks from now on the server's main thread, then every period ticks.
	public void runTaskTimer(JavaPlugin plugin, long delay, long period)
	{
		StandInServer.schedule(this, delay, period);
	}
}
