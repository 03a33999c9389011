// Stand-in for the Bukkit API's JavaPlugin: the base class that the server creates a plug-in through.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.Logger;

import org.bukkit.Server;

public class JavaPlugin {
	private Server server;
	private Path dataFolder;
	private Configuration config;

	// Stand-in for FileConfiguration: "Key: value" lines read as properties.
	public static class Configuration extends Properties {
		public int getInt(String path) {
			return Integer.parseInt(getProperty(path, "0"));
		}

		public boolean getBoolean(String path) {
			return Boolean.parseBoolean(getProperty(path));
		}
	}

	public void init(Server server, Path dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		// The logger here is named after the data folder and adds no prefix, unlike Bukkit, whose
		// plug-in logger puts the plug-in's name in brackets before each message.
		return Logger.getLogger(dataFolder.getFileName().toString());
	}

	public void saveDefaultConfig() {
		Path file = dataFolder.resolve("config.yml");
		if (!Files.exists(file)) {
			try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
				Files.createDirectories(dataFolder);
				Files.copy(in, file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public Configuration getConfig() {
		if (config == null) {
			config = new Configuration();
			try (Reader in = Files.newBufferedReader(dataFolder.resolve("config.yml"))) {
				config.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}
}
