// Stand-in for the Bukkit API type of this name (no Bukkit, Spigot or Paper build is served here): only the members that the plugin and bStats call.
package org.bukkit.entity;

public interface Entity {
    void setGravity(boolean gravity);

    void setInvulnerable(boolean flag);

    void setCustomNameVisible(boolean flag);

    void remove();
}
