/*
 * Drives the MemoryOverload plug-in, loaded from target/classes into a stub server, against a
 * local update server that serves whatever version each test writes to a file. Every log record
 * reaching the root logger's first handler is captured as "logger message", and tests count
 * captured lines by prefix, polling where the repeating report must appear twice. Each test's
 * server is stopped and the captures are cleared afterwards.
 */
package co.cc.fallingblocks.memoryoverload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import updates.UpdateServer;

public class MemoryOverloadTest {
	/**
	 * The scheduler's thread adds to this while the test thread reads it, hence a copy-on-write
	 * list.
	 */
	static final List<String> records = new CopyOnWriteArrayList<>();
	static Path served = Path.of("target/update.version");
	Server server;
	Path config;

	@BeforeClass
	public static void startUpdateServer() throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		// Port 0 picks a free port, and that port becomes the HTTP proxy, so the plug-in's update
		// request reaches the local server.
		System.setProperty("http.proxyPort", "" + UpdateServer.start(0, served).getAddress().getPort());
		// List.add returns true, so the filter lets each record through to the console as well.
		Logger.getLogger("").getHandlers()[0].setFilter(r -> records.add(r.getLoggerName() + " " + r.getMessage()));
	}

	@After
	public void stopServer() {
		server.stop();
		records.clear();
	}

	JavaPlugin enable(String version, Boolean display) throws Exception {
		Files.writeString(served, version + "\n");
		Path folder = Files.createTempDirectory("server");
		config = folder.resolve("plugins/MemoryOverload/config.yml");
		if (display != null) {
			Files.createDirectories(config.getParent());
			Files.writeString(config, "AsyncStartDelay: 1\nAsyncRepeatDelay: 1\nWhetherDisplayUpdate: " + display);
		}
		server = new Server(folder);
		return server.load(Path.of("target/classes"));
	}

	static long count(String line) {
		return records.stream().filter(r -> r.startsWith(line)).count();
	}

	static void awaitTwice(String line) throws InterruptedException {
		// At most 200 polls of 50 ms each, about ten seconds.
		for (int i = 0; i < 200 && count(line) < 2; i++) {
			Thread.sleep(50);
		}
		assertTrue(count(line) >= 2);
	}

	@Test
	public void upToDateWritesBundledConfig() throws Exception {
		enable("1.2", null);
		assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(config));
		assertEquals(1, count("MemoryOverload MemoryOverload is Up To Date."));
		assertEquals(1, count("Server This server is using"));
	}

	@Test
	public void newVersionKeepsConfigAndRemindsUntilDisabled() throws Exception {
		JavaPlugin plugin = enable("1.3", true);
		assertEquals(1, count("MemoryOverload New Version: 1.3"));
		assertEquals(1, count("Server [MemoryOverload] Update Avaliable for"));
		awaitTwice("Server [MemoryOverload] Please Update to MemoryOverload 1.3");
		plugin.onDisable();
		// The pause lets a run already under way finish; the count must then stay the same for
		// another 500 ms.
		Thread.sleep(300);
		long reports = count("MemoryOverload FreeRAM: ");
		Thread.sleep(500);
		assertEquals(reports, count("MemoryOverload FreeRAM: "));
	}

	@Test
	public void newVersionWithoutDisplayBroadcastsNothing() throws Exception {
		enable("1.3", false);
		awaitTwice("MemoryOverload FreeRAM: ");
		assertEquals(0, count("Server "));
	}

	@Test
	public void unreachableUpdateServerStillLogs() throws Exception {
		// setProperty returns the old port, which the finally block restores for later tests.
		String port = System.setProperty("http.proxyPort", "1");
		try {
			enable("1.3", true);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		awaitTwice("MemoryOverload FreeRAM: ");
		assertEquals(0, count("Server [MemoryOverload]"));
	}
}
