/*
 * Routes the /hostbench command. With no argument or an unknown one it prints the usage, "mc" in
 * any case starts the world benchmark, and any other text is parsed as a preset that starts the
 * host benchmark. The same object also completes the first argument.
 */
package de.vallenor.hostbenchmark.command;

import de.vallenor.hostbenchmark.benchmark.BenchmarkManager;
import de.vallenor.hostbenchmark.benchmark.BenchmarkPreset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /hostbench &lt;quick|standard|extreme&gt; runs the host benchmark with that preset, /hostbench mc
 * the world benchmark.
 */
public class HostBenchCommand implements CommandExecutor, TabCompleter {

    private static final String MINECRAFT_ARGUMENT = "mc";

    private final BenchmarkManager benchmarkManager;

    public HostBenchCommand(BenchmarkManager benchmarkManager) {
        this.benchmarkManager = benchmarkManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendUsage(sender, label);
            return true;
        }

        // Checked before preset parsing, so this text always reaches the world benchmark.
        if (args[0].equalsIgnoreCase(MINECRAFT_ARGUMENT)) {
            benchmarkManager.startMinecraftBenchmark(sender);
            return true;
        }

        // A null here means no preset matched the text, which falls back to the usage message.
        BenchmarkPreset preset = BenchmarkPreset.fromInput(args[0]);
        if (preset == null) {
            sendUsage(sender, label);
            return true;
        }

        benchmarkManager.startHostBenchmark(sender, preset);
        // Every branch returns true, so Bukkit does not also send the usage text from the plugin
        // description.
        return true;
    }

    /**
     * Completes the first argument from the preset ids and "mc", in any case; nothing after it.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) {
            return Collections.emptyList();
        }

        // Lower-cased so that "MC" or "M" still match; an empty argument keeps every option.
        String typed = args[0].toLowerCase(Locale.ROOT);
        List<String> options = new ArrayList<>();
        for (BenchmarkPreset preset : BenchmarkPreset.values()) {
            options.add(preset.getId());
        }
        options.add(MINECRAFT_ARGUMENT);
        // Prefix filter: typing "m" leaves "mc" plus any preset id that starts with "m".
        options.removeIf(option -> !option.startsWith(typed));
        return options;
    }

    private void sendUsage(CommandSender sender, String label) {
        sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY + "Usage: " + ChatColor.WHITE + "/" + label
                + " <quick|standard|extreme|mc>");
    }
}
