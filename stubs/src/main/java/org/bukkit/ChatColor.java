// Stand-in for the Bukkit API's ChatColor: it gives the chat's colour code.
package org.bukkit;

public enum ChatColor {
	RED;

	@Override
	public String toString() {
		return "\u00A7c";
	}
}
