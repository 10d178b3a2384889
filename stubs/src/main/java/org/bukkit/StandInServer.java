// Stand-in for a Minecraft server, not the real thing: it loads each plugins/*.jar, ticks 20 times a second
// and, between ticks, dispatches each line typed on standard input as a console command; "stop" ends it.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.bukkit.command.Command;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer
{
	// The name and data folder of the plugin being created, for JavaPlugin's constructor.
	public static String loadingName;
	public static File loadingFolder;
	static final Map<String, Command> commands = new HashMap<>();
	private static final List<JavaPlugin> plugins = new ArrayList<>();
	private static final Map<Runnable, long[]> tasks = new LinkedHashMap<>(); // task -> {next tick, period}
	private static long ticks;

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		File folder = new File("plugins");
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) { load(jar, folder); }
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			Scanner in = new Scanner(System.in);
			while (in.hasNextLine()) { lines.add(in.nextLine()); }
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true)
		{
			for (String line; (line = lines.poll()) != null; )
			{
				if (line.equals("stop")) { stop(); return; }
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
			}
			tick();
			Thread.sleep(50);
		}
	}

	// Loads a plugin from its jar or classes folder: reads plugin.yml, creates the main class, registers
	// the commands and enables it. Its data folder is named after it in pluginsFolder.
	public static void load(File jarOrClasses, File pluginsFolder) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] { jarOrClasses.toURI().toURL() }, StandInServer.class.getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) { description = new Yaml().load(in); }
		loadingName = (String) description.get("name");
		loadingFolder = new File(pluginsFolder, loadingName);
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		((Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of())).forEach((name, command) ->
			commands.put(name.toLowerCase(), new Command(name, command.get("usage"), plugin)));
		plugins.add(plugin);
		plugin.onEnable();
	}

	public static void schedule(Runnable task, long delay, long period)
	{
		tasks.put(task, new long[] { ticks + delay, period });
	}

	// One tick: runs each task that is due; a period of 0 runs it every tick.
	public static void tick()
	{
		for (Map.Entry<Runnable, long[]> task : List.copyOf(tasks.entrySet()))
		{
			long[] when = task.getValue();
			if (when[0] <= ticks) { when[0] += Math.max(when[1], 1); task.getKey().run(); }
		}
		ticks++;
	}

	// Disables each plugin and drops their commands and scheduled tasks.
	public static void stop()
	{
		plugins.forEach(JavaPlugin::onDisable);
		plugins.clear();
		commands.clear();
		tasks.clear();
	}
}
