// Stand-in for a Bukkit server: enables the plug-ins in plugins/ of its folder, disables them on "stop".
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Path folder;

	public Server(Path folder) {
		this.folder = folder;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public JavaPlugin load(Path jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, getClass().getClassLoader());
		Properties description = new Properties();
		// plugin.yml is read as Java properties here, so only plain "key: value" lines work,
		// unlike Bukkit, which parses it as YAML.
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description.load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getProperty("main")).getConstructor().newInstance();
		plugin.init(this, folder.resolve("plugins").resolve(description.getProperty("name")));
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		scheduler.shutdown();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(Path.of(""));
		for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
			server.load(jar.toPath());
		}
		Scanner console = new Scanner(System.in);
		while (console.hasNextLine() && !console.nextLine().equals("stop")) {
		}
		server.stop();
	}
}
