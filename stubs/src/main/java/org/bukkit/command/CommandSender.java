// Stand-in for the Bukkit API type of this name (no Bukkit, Spigot or Paper build is served here): only the members that the plugin and bStats call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
