package com.fenlenix.ccuk.CommandsFromFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin
{   
	int intervalticks;
	int intervalmins;
	boolean debug;
	String configver = "1.2.0";
	String filever;
	
	File delete_file = 
			new File(getDataFolder() + File.separator + "commands_del.txt");
	File readonly_file = 
			new File(getDataFolder() + File.separator + "commands_readonly.txt");
	File delete_tmp = 
			new File(getDataFolder() + File.separator + "commands_del.tmp");
	File readonly_tmp = 
			new File(getDataFolder() + File.separator + "commands_readonly.tmp");
	
	@Override
	public void onEnable()
	{		
		// Config file setup ///
		saveDefaultConfig(); // writes the default config.yml if not present
				
		// Both files must exist for the first rename in the timer to succeed.
		if(!delete_file.exists()) { try { delete_file.createNewFile(); } 
			catch (IOException e) { e.printStackTrace(); } }
		if(!readonly_file.exists()) { try { readonly_file.createNewFile(); } 
			catch (IOException e) { e.printStackTrace(); } }
		
		// Check .tmp files to see if last shutdown OK
		if(delete_tmp.exists()) { getLogger().warning("Plugin was not shut down succesfully last time - " +
				"please check .tmp files for any commands which were not run."); }
		if(readonly_tmp.exists()) { getLogger().warning("Plugin was not shut down successfully last time - " +
				"please check .tmp files for any commands which were not run."); }
		
		intervalmins = this.getConfig().getInt("interval");
		debug = this.getConfig().getBoolean("debug");

		filever = this.getConfig().getString("file version");
		if(!configver.equals(filever)) {	getLogger().warning("CommandsFromFile config is out of date - you " +
				"may want to delete your old config, and let it create a new one!"); }

		
		// There are 20 ticks per second, so 1200 per minute; for example, interval 5 gives 6000
		// ticks. A missing "interval" key reads as 0.
		intervalticks = (1200 * intervalmins); // ticks per 1 min
		
		getLogger().info("CommandsFromFile has been enabled with interval of " + intervalmins + 
				" minutes (" + intervalticks + ")");
		
		// Repeating task ///
		BukkitRunnable runnable = new BukkitRunnable() {

			@Override
			public void run()
			{
				
				// The file is moved aside before reading, so lines added to commands_del.txt
				// during this run land in a new file. A leftover .tmp file marks a run that did
				// not finish, which onEnable warns about, and is neither renamed over nor deleted.
				boolean renamed = !delete_tmp.exists() && delete_file.renameTo(delete_tmp);
				if(renamed) // rename commands_del to tmp before accessing
				{		
					try
					{
						
						FileReader infile = new FileReader(delete_tmp); // open tmp for reading
						Scanner indata = new Scanner(infile);
						
						while (indata.hasNextLine()) // run each line in the tmp file as a command
						{   
							String commandtorun = indata.nextLine();
							// Each line, including a blank one, is sent as a console command.
							try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commandtorun); }
							catch (RuntimeException e) { e.printStackTrace(); }
						}
						
						infile.close();
						indata.close();
					}	
					catch (FileNotFoundException e) { e.printStackTrace(); } 
					catch (IOException e) { e.printStackTrace(); }
				}
				else { getLogger().warning("CommandsFromFile failed to rename file"); }
				
				// This runs only if the rename succeeded. Afterwards commands_del.txt
				// exists again and is empty, ready for the next interval.
				if(renamed && delete_tmp.delete()) // delete tmp, and if deleted successfully, create new empty file 
				{	
					try 
					{
						// This returns false if something recreated commands_del.txt since the
						// rename, and that is logged as a failure.
						if(delete_file.createNewFile())
						{
							if(debug) { getLogger().info("CommandsFromFile executed and deleted commands OK"); }
						}
						else { getLogger().warning("CommandsFromFile failed to create file"); }
					} 
					catch (IOException e) { e.printStackTrace();  }
				}	
				else { getLogger().warning("CommandsFromFile failed to empty file"); }
				
				
				// Same as above for the readonly file, but it is renamed back instead of emptied ///
				
				if(!readonly_tmp.exists() && readonly_file.renameTo(readonly_tmp))
				{		
					try
					{
						
						FileReader infile = new FileReader(readonly_tmp);
						Scanner indata = new Scanner(infile);
						
						while (indata.hasNextLine())
						{   
							String commandtorun = indata.nextLine();
							try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commandtorun); }
							catch (RuntimeException e) { e.printStackTrace(); }
						}
						
						infile.close();
						indata.close();
					}	
					catch (FileNotFoundException e) { e.printStackTrace(); } 
					catch (IOException e) { e.printStackTrace(); }

					// The read-only file is renamed back rather than deleted, so its commands run
					// again at every interval.
					if(readonly_tmp.renameTo(readonly_file))
					{	
						if(debug) { getLogger().info("CommandsFromFile run commands from readonly file OK."); }
					}	
					else { getLogger().warning("CommandsFromFile failed to rename a file."); }
				}
				else { getLogger().warning("CommandsFromFile failed to rename file"); }}};


		// runTaskTimer runs the task on the main server thread, which is where dispatchCommand is
		// called.
		runnable.runTaskTimer(this, 0, intervalticks); // first delay 0 ticks, so commands can run as soon as the server starts
	}

	@Override
	public void onDisable()
	{
		getLogger().info("CommandsFromFile has been disabled!");
	}

	// Handles the /cff command: about/info, reload and now/run ///
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		  // getName is the registered command name, so aliases also match.
		  if (cmd.getName().equalsIgnoreCase("cff")) { 
			  if (args.length == 0) {

				  sender.sendMessage(ChatColor.RED + "Error - missing required argument");
				  // Returning false makes Bukkit show the command's usage text.
				  return false;
			  } 
			  if ((args[0].equalsIgnoreCase("about")) || (args[0].equalsIgnoreCase("info"))) {
				  sender.sendMessage(ChatColor.AQUA + "CommandsFromFile - Created by ExampleDev");
				  sender.sendMessage(ChatColor.AQUA + "Run commands from a text file at a specified interval");
				  sender.sendMessage(ChatColor.AQUA + "Currently " + ChatColor.BLUE + intervalmins + ChatColor.AQUA + " minutes (" +
						  ChatColor.BLUE + intervalticks + ChatColor.AQUA + " ticks)");
				  return true;
			  }
			  if (args[0].equalsIgnoreCase("reload")) {
				  reloadConfig();
				  // Only the fields change here. intervalticks is not recomputed, and the running
				  // timer keeps the period it was scheduled with.
				  intervalmins = this.getConfig().getInt("interval");
				  debug = this.getConfig().getBoolean("debug");
				  sender.sendMessage(ChatColor.GREEN + "CommandsFromFile - updated settings from config file!");
				  return true;
			  }
			  if ((args[0].equalsIgnoreCase("now")) || (args[0].equalsIgnoreCase("run"))) {
				  sender.sendMessage(ChatColor.GREEN + "CommandsFromFile - running commands from delete file now!");
				  // Same sequence as the timer's delete-file step. The read-only file is not run
				  // here.
				  boolean renamed = !delete_tmp.exists() && delete_file.renameTo(delete_tmp);
				  if(renamed)
					{		
						try
						{
																					
							FileReader infile = new FileReader(delete_tmp); // open tmp for reading
							Scanner indata = new Scanner(infile);
							
							while (indata.hasNextLine()) // run each line in the tmp file as a command
							{   
								String commandtorun = indata.nextLine();
								try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commandtorun); }
								catch (RuntimeException e) { e.printStackTrace(); }
							}
							
							infile.close();
							indata.close();
						}	
						catch (FileNotFoundException e) { e.printStackTrace(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					else { getLogger().warning("CommandsFromFile failed to rename file"); 
					sender.sendMessage(ChatColor.RED + "CommandsFromFile - failed to rename file"); }
					
					if(renamed && delete_tmp.delete()) // delete tmp, and if deleted successfully, create new empty file 
					{	
						try 
						{
							if(delete_file.createNewFile())
							{
								// The sender only gets the success message when debug is on.
								if(debug) { getLogger().info("CommandsFromFile executed and deleted commands OK");
								sender.sendMessage(ChatColor.GREEN + "CommandsFromFile - executed and deleted commands OK"); }
							}
							else { getLogger().warning("CommandsFromFile failed to create file"); 
							sender.sendMessage(ChatColor.YELLOW + "CommandsFromFile - failed to create file"); }
						} 
						catch (IOException e) { e.printStackTrace();  }
					}	
					else { getLogger().warning("CommandsFromFile failed to empty file"); 
					sender.sendMessage(ChatColor.YELLOW + "CommandsFromFile - failed to empty file"); }
					
				sender.sendMessage(ChatColor.GREEN + "CommandsFromFile - finished!");
				return true;
			  }
		  }
	  
		// Unknown subcommands fall through to here and also show usage.
		return false;
	}

}
