// Stand-in for the Bukkit API's Command, not the real thing: a command from a plugin's plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command
{
	private final String name;
	public final String usage;
	public final JavaPlugin plugin;

	public Command(String name, String usage, JavaPlugin plugin)
	{
		this.name = name;
		this.usage = usage;
		this.plugin = plugin;
	}

	public String getName() { return name; }
}
