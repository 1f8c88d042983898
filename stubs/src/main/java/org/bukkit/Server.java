// Stand-in for the Bukkit API type of this name (no Bukkit, Spigot or Paper build is served here): only the members that the plugin and bStats call.
package org.bukkit;

import java.io.File;
import java.util.Collection;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    boolean getOnlineMode();

    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    BukkitScheduler getScheduler();

    boolean isPrimaryThread();

    PluginCommand getPluginCommand(String name);

    File getPluginsFolder();

    World getWorld(String name);

    World createWorld(WorldCreator creator);

    boolean unloadWorld(World world, boolean save);

    File getWorldContainer();

    /** Paper: ticks per second over the last 1, 5 and 15 minutes. */
    double[] getTPS();

    /** Paper: mean tick time in milliseconds. */
    double getAverageTickTime();
}
