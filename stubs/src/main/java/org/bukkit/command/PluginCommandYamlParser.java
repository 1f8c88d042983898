// Stand-in for the Bukkit API type of this name (no Bukkit, Spigot or Paper build is served here): only the members that the plugin and bStats call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {

    /** Makes a PluginCommand of each entry under "commands" in the plugin's plugin.yml. */
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            Map<String, Object> properties = entry.getValue() == null ? Map.of() : entry.getValue();
            Command command = new PluginCommand(entry.getKey(), plugin);
            command.setUsage((String) properties.get("usage"));
            commands.add(command);
        }
        return commands;
    }
}
