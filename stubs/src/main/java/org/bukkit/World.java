// Stand-in for the Bukkit API type of this name (no Bukkit, Spigot or Paper build is served here): only the members that the plugin and bStats call.
package org.bukkit;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public interface World {
    String getName();

    Environment getEnvironment();

    File getWorldFolder();

    Chunk getChunkAt(int x, int z);

    Block getBlockAt(int x, int y, int z);

    int getHighestBlockYAt(int x, int z);

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);

    List<Entity> getEntities();

    <T> boolean setGameRule(GameRule<T> rule, T newValue);

    void setTime(long time);

    void setAutoSave(boolean value);

    Location getSpawnLocation();

    boolean setSpawnLocation(int x, int y, int z);

    enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }
}
