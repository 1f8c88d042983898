// Stand-in for the Bukkit API type of this name (no Bukkit, Spigot or Paper build is served here): only the members that the plugin and bStats call.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type, boolean applyPhysics);

    boolean isPassable();
}
