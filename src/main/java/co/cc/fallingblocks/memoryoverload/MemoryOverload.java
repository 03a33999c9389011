/*
 * Checks for a newer release and logs heap usage on a timer. On enable it downloads a version file
 * into the working directory, compares its first line with the hard-coded version, and logs and
 * broadcasts the result. It then schedules an async repeating task that repeats any update notice
 * and logs memory figures in megabytes. The scheduler id is kept in a field so that onDisable can
 * cancel that task.
 */
package co.cc.fallingblocks.memoryoverload;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class MemoryOverload extends JavaPlugin {
	/**
	 * Scheduler id returned in onEnable; onDisable cancels the task by this id and then sets it
	 * back to 0.
	 */
	int taskID = 0;
	/**
	 * Compared case-insensitively with the first line of the downloaded file.
	 */
	String CurrentVersion = "1.2";

	Runtime runtime = Runtime.getRuntime();	

	public void onEnable() {
		getLogger().info("MemoryOverload Enabled!");
		saveDefaultConfig();
		// Both delays are in server ticks: the start delay comes before the first report, and the
		// repeat delay comes between reports.
		final int AsyncRepeatDelay = getConfig().getInt("AsyncRepeatDelay");
		final int AsyncStartDelay = getConfig().getInt("AsyncStartDelay");
		getConfig().getBoolean("WhetherCheckForUpdate"); //Read but not used
		final boolean WhetherDisplayUpdate = getConfig().getBoolean("WhetherDisplayUpdate");

		URL website = null;
		try {
			website = new URL("http://plugin-updates.example/bukkit/memoryoverload/update.version");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		ReadableByteChannel rbc = null;
		try {
			// If opening the stream fails, rbc stays null and the copy below is skipped.
			rbc = Channels.newChannel(website.openStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream("memoryoverload_update.version");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			if (rbc != null){
				// Copies at most 1 << 24 = 16,777,216 bytes, writing from file position 0.
				fos.getChannel().transferFrom(rbc, 0, 1 << 24);
				rbc.close();
			}
			// The output stream is closed even when nothing was copied. Opening it already
			// truncated the file, so a failed download leaves an empty file.
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		////////////////////////////////////////////////////////////////////////////////
		///////////Reading the first line of the downloaded version file///////////
		FileInputStream fstream = null;
		try {
			fstream = new FileInputStream("memoryoverload_update.version");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		DataInputStream in = new DataInputStream(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String strLine = null;
		try {
			// Only the first line is read; an empty file yields null.
			strLine = br.readLine();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			// Closing the outer stream also closes the FileInputStream beneath it.
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		////////////////////////////////////////////////////////////////////////////////
		final String NewVersion = strLine;
		final boolean _IsUpdateNew;
		// A null line (empty file) counts as up to date. Any other text that differs, for example
		// "1.3" against "1.2", counts as a new version.
		if(NewVersion == null || NewVersion.equalsIgnoreCase(CurrentVersion)){
			_IsUpdateNew = false;
			getLogger().info("MemoryOverload is Up To Date.");
			getLogger().info("Current Version: " + CurrentVersion);
			Bukkit.broadcastMessage("This server is using" + ChatColor.RED + "MemoryOverload " + CurrentVersion);
		}else{
			_IsUpdateNew = true;
			getLogger().info("A new version is Avaliable! Update Now!");
			getLogger().info("Current Version: " + CurrentVersion);
			getLogger().info("New Version: " + NewVersion);
			if (WhetherDisplayUpdate == true){
				Bukkit.broadcastMessage("[MemoryOverload] " + "Update Avaliable for " + ChatColor.RED + "MemoryOverload " + CurrentVersion);
			}
		}

		getLogger().info("Making new AsyncRepeatingTask");
		getLogger().info("Starting Logging after " +AsyncStartDelay+" ticks.");
		getLogger().info("Logging in " +AsyncRepeatDelay+"(Ticks) Intervals");
		// The Runnable runs off the main thread and captures the final locals, so the update
		// notice repeats with every report.
		taskID = getServer().getScheduler().scheduleAsyncRepeatingTask(this,
				new Runnable() {
					@Override
					public void run() {
						if (_IsUpdateNew == true){
							if (WhetherDisplayUpdate == true){
								Bukkit.broadcastMessage("[MemoryOverload] " + "Update Avaliable for " + ChatColor.RED + "MemoryOverload " + CurrentVersion);
								Bukkit.broadcastMessage("[MemoryOverload] " + "Please Update to MemoryOverload " + NewVersion);
							}}
						getLogger().info("--------------------");
						getLogger().info("Starting Current Memory Usage Report");
						// 1048576 is 2^20 bytes; integer division gives whole megabytes before
						// rounding.
						getLogger().info("FreeRAM: "+Math.round(runtime.freeMemory()/1048576));
						getLogger().info("MaxRAM: "+Math.round(runtime.maxMemory()/1048576));
						// Each term is truncated on its own. With 10.5 MB total and 3.9 MB free,
						// this logs 10 - 3 = 7.
						getLogger().info("UsedRAM: "+(Math.round(runtime.totalMemory()/1048576) - Math.round(runtime.freeMemory()/1048576)));
						getLogger().info("TotalRAM: "+Math.round(runtime.totalMemory()/1048576));
						getLogger().info("End Of Current Memory Usage Report");
						getLogger().info("--------------------");
					}
				}, AsyncStartDelay, AsyncRepeatDelay);
	}

	public void onDisable() {
		getLogger().info("Disabling MemoryOverload");

		getLogger().info("Cancelling AsyncRepeatingTask...");
		getServer().getScheduler().cancelTask(taskID);

		getLogger().info("Resetting Variable 'taskID'");
		taskID=0;
		
		getLogger().info("MemoryOverload Disabled!");

	}
}
