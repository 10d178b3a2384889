// Stand-in for the Bukkit API's JavaPlugin, not the real thing: only the members that Main calls.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;

import org.bukkit.StandInServer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin
{
	// Handed over by the loader before it creates the subclass, whose field initializers use the folder.
	private final String name = StandInServer.loadingName;
	private final File dataFolder = StandInServer.loadingFolder;
	private final File configFile = new File(dataFolder, "config.yml");
	private Config config;

	public void onEnable() {}

	public void onDisable() {}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) { return false; }

	public File getDataFolder() { return dataFolder; }

	public Logger getLogger() { return Logger.getLogger(name); }

	// Writes the jar's config.yml into the data folder when none is there.
	public void saveDefaultConfig()
	{
		if (configFile.exists()) { return; }
		dataFolder.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/config.yml")) { Files.copy(in, configFile.toPath()); }
		catch (IOException e) { throw new UncheckedIOException(e); }
	}

	public Config getConfig()
	{
		if (config == null) { reloadConfig(); }
		return config;
	}

	public void reloadConfig()
	{
		try (Reader in = new FileReader(configFile)) { config = new Config(new Yaml().load(in)); }
		catch (IOException e) { config = new Config(null); }
	}

	// The settings from config.yml; a missing key reads as 0, false or null.
	public static class Config
	{
		private final Map<?, ?> values;

		Config(Map<?, ?> values) { this.values = values == null ? Map.of() : values; }

		public int getInt(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }

		public boolean getBoolean(String key) { return Boolean.TRUE.equals(values.get(key)); }

		public String getString(String key) { return Objects.toString(values.get(key), null); }
	}
}
