// Stand-in for the Bukkit API's Bukkit class: a broadcast goes to the server's console.
package org.bukkit;

import java.util.logging.Logger;

public class Bukkit {
	public static void broadcastMessage(String message) {
		Logger.getLogger("Server").info(message);
	}
}
