// Stand-in for the Bukkit API type of this name (no Bukkit, Spigot or Paper build is served here): only the members that the plugin and bStats call.
package org.bukkit.entity;

public interface ArmorStand extends Entity {
    void setSmall(boolean small);

    void setBasePlate(boolean basePlate);

    void setArms(boolean arms);

    void setMarker(boolean marker);
}
