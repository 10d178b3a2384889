// Stand-in for the Bukkit API's Bukkit class, not the real thing: it knows the commands of the plugins
// that the stand-in server loaded and no game commands.
package org.bukkit;

import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public final class Bukkit
{
	private static final CommandSender console = message -> System.out.println(message);

	public static CommandSender getConsoleSender() { return console; }

	// The first word is the label, the rest the arguments; any line that is no plugin's command is unknown.
	public static boolean dispatchCommand(CommandSender sender, String line)
	{
		String[] words = line.split(" ");
		Command command = words.length == 0 ? null : StandInServer.commands.get(words[0].toLowerCase());
		if (command == null) { sender.sendMessage("Unknown command: " + line); return false; }
		if (command.plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) { return true; }
		sender.sendMessage(command.usage.replace("<command>", words[0]));
		return false;
	}
}
