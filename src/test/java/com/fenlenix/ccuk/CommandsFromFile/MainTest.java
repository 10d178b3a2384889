/*
 * Tests the CommandsFromFile plugin end to end: it loads the plugin from target/classes,
 * dispatches /cff commands, advances ticks, then checks the data files, console output, log
 * records and replies. Each test gets a fresh temporary plugins folder. start hooks the plugin's
 * logger and captures System.out, and stop undoes both. Lines the plugin dispatches are no known
 * command, so their "Unknown command: ..." echoes in the console show exactly what ran.
 */
package com.fenlenix.ccuk.CommandsFromFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// Loads the plugin from target/classes as the stand-in server does, and drives it as a server would.
class MainTest
{
	/**
	 * Ends mid-sentence, so tests append the minutes and ticks they expect.
	 */
	static final String ABOUT = "§bCommandsFromFile - Created by ExampleDev|§bRun commands from a text file at a specified interval|§bCurrently §9";
	static final String NOW = "§aCommandsFromFile - running commands from delete file now!|";
	static final String DONE = "§aCommandsFromFile - finished!";
	static final String DEBUG = "CommandsFromFile executed and deleted commands OK";

	@TempDir File plugins;
	File data;
	/**
	 * JavaPlugin.getLogger looks the logger up by plugin name, so the handler on this same named
	 * logger sees every record; said gathers replies to cff.
	 */
	final List<String> log = new ArrayList<>(), said = new ArrayList<>();
	final ByteArrayOutputStream console = new ByteArrayOutputStream();
	final PrintStream out = System.out;
	final Logger logger = Logger.getLogger("CommandsFromFile");
	final Handler handler = new Handler() {
		public void publish(LogRecord record) { log.add(record.getMessage()); }
		public void flush() {}
		public void close() {}
	};

	@BeforeEach
	void start()
	{
		data = new File(plugins, "CommandsFromFile");
		logger.addHandler(handler);
		// Autoflush makes each println visible to console.toString at once.
		System.setOut(new PrintStream(console, true));
	}

	@AfterEach
	void stop()
	{
		// Server state is static, so stopping here keeps commands and tasks from leaking into the
		// next test.
		StandInServer.stop();
		System.setOut(out);
		logger.removeHandler(handler);
	}

	/**
	 * Reads plugin.yml from compiled output, so the build must run first; the data folder becomes
	 * plugins/CommandsFromFile, matching data.
	 */
	void enable() throws Exception { StandInServer.load(new File("target/classes"), plugins); }

	void write(String name, String text) throws IOException
	{
		// Lets tests seed files before the plugin has enabled and created the folder.
		data.mkdirs();
		Files.writeString(new File(data, name).toPath(), text);
	}

	String read(String name) throws IOException { return Files.readString(new File(data, name).toPath()); }

	/**
	 * For "cff " split drops the trailing empty word, so an empty args string reaches the plugin
	 * as zero arguments.
	 */
	void cff(String args) { Bukkit.dispatchCommand(said::add, "cff " + args); }

	void ticks(int count) { for (int i = 0; i < count; i++) { StandInServer.tick(); } }

	static String join(List<String> lines) { return String.join("|", lines); }

	@Test
	void enableWritesConfigAndCreatesFiles() throws Exception
	{
		enable();
		assertEquals(Files.readString(new File("target/classes/config.yml").toPath()), read("config.yml"));
		assertEquals("", read("commands_del.txt") + read("commands_readonly.txt"));
		assertEquals("CommandsFromFile has been enabled with interval of 5 minutes (6000)", join(log));
	}

	@Test
	void timerRunsAndEmptiesDeleteFile() throws Exception
	{
		write("commands_del.txt", "say one\n\nsay two\n");
		enable();
		ticks(1);
		// The blank line is dispatched too, as the bare "Unknown command: " shows.
		assertEquals("Unknown command: say one\nUnknown command: \nUnknown command: say two\n", console.toString());
		assertEquals("", read("commands_del.txt"));
	}

	@Test
	void timerRunsReadonlyFileEveryInterval() throws Exception
	{
		write("commands_readonly.txt", "say hi\n");
		enable();
		// Runs at tick 0 and next at 6000, so ticks 0 to 5999 hold one run and the following tick
		// the second.
		ticks(6000);
		assertEquals("Unknown command: say hi\n", console.toString());
		ticks(1);
		assertEquals("Unknown command: say hi\nUnknown command: say hi\n", console.toString());
		// Makes each console line throw, so the third run fails mid-dispatch; the readonly file
		// must keep its text.
		System.setOut(new PrintStream(console) { public void println(String x) { throw new IllegalStateException(x); } });
		ticks(6000);
		assertEquals("say hi\n", read("commands_readonly.txt"));
	}

	@Test
	void aboutShowsInterval() throws Exception
	{
		enable();
		cff("INFO");
		assertEquals(ABOUT + "5§b minutes (§96000§b ticks)", join(said));
	}

	@Test
	void reloadChangesMinutesButNotTicks() throws Exception
	{
		enable();
		write("config.yml", "interval: 2\ndebug: true\nfile version: 1.2.0\n");
		cff("reload");
		cff("about");
		// Only the displayed minutes follow the reload; the timer keeps the 6000 ticks it was
		// scheduled with.
		assertEquals("§aCommandsFromFile - updated settings from config file!|" + ABOUT + "2§b minutes (§96000§b ticks)", join(said));
	}

	@Test
	void nowAndRunEmptyDeleteFile() throws Exception
	{
		enable();
		for (String arg : List.of("now", "run"))
		{
			write("commands_del.txt", "say " + arg + "\n");
			cff(arg);
			assertEquals("", read("commands_del.txt"));
		}
		assertEquals("Unknown command: say now\nUnknown command: say run\n", console.toString());
		assertEquals(NOW + DONE + "|" + NOW + DONE, join(said));
	}

	@Test
	void disableLogs() throws Exception
	{
		enable();
		StandInServer.stop();
		assertEquals("CommandsFromFile has been disabled!", log.get(1));
	}

	@Test
	void missingOrUnknownArgumentShowsUsage() throws Exception
	{
		enable();
		cff("");
		cff("bogus");
		// An empty argument replies with the error and usage, an unknown one only with usage, from
		// plugin.yml with the label filled in.
		assertEquals("§cError - missing required argument|/cff <about|info|reload|now|run>|/cff <about|info|reload|now|run>", join(said));
	}

	@Test
	void enableWarnsOfLeftoverTmpFilesAndOldConfigAndKeepsTmpFiles() throws Exception
	{
		write("commands_del.tmp", "a");
		write("commands_readonly.tmp", "b");
		write("config.yml", "interval: 5\nfile version: 1.0.0\n");
		enable();
		// The first three records warn about both tmp files and the old config; the fourth is the
		// enable line.
		assertEquals(List.of(true, true, true, false), log.stream().map(line -> line.contains("not shut down") || line.contains("out of date")).toList());
		ticks(1);
		cff("now");
		assertEquals("ab", read("commands_del.tmp") + read("commands_readonly.tmp"));
	}

	@Test
	void missingDeleteFileIsReported() throws Exception
	{
		enable();
		new File(data, "commands_del.txt").delete();
		ticks(1);
		cff("now");
		// Index 0 is the enable record, so the failures are records 1 and 2.
		assertEquals("CommandsFromFile failed to rename file|CommandsFromFile failed to empty file", join(log.subList(1, 3)));
		assertEquals(NOW + "§cCommandsFromFile - failed to rename file|§eCommandsFromFile - failed to empty file|" + DONE, join(said));
	}

	@Test
	void debugReportsSuccessOnlyWhenOn() throws Exception
	{
		enable();
		ticks(1);
		cff("now");
		assertEquals(1, log.size());
		write("config.yml", "interval: 5\ndebug: true\nfile version: 1.2.0\n");
		cff("reload");
		ticks(6000);
		cff("now");
		// Ticks 1 to 6000 include tick 6000, so the timer runs once, logging both files' success,
		// before now logs again.
		assertEquals(DEBUG + "|CommandsFromFile run commands from readonly file OK.|" + DEBUG, join(log.subList(1, 4)));
		// Replies 0 to 3 are the first now's two, the reload notice and the second now's start.
		assertEquals("§aCommandsFromFile - executed and deleted commands OK", said.get(4));
	}
}
