// Stand-in for the Bukkit API's ChatColor, not the real thing: the colours Main uses, as Minecraft's codes.
package org.bukkit;

public enum ChatColor
{
	AQUA('b'), BLUE('9'), GREEN('a'), RED('c'), YELLOW('e');

	private final char code;

	ChatColor(char code) { this.code = code; }

	@Override
	public String toString() { return "\u00a7" + code; }
}
