/*
 * Serves as the Bukkit plugin entry point: onEnable creates one BenchmarkManager, hands it to the
 * hostbench command handler, registers a bStats line chart that reads the manager's running total,
 * and queues a background warm-up of CPU and disk detection. The manager must be assigned before
 * the command and the chart are set up, because both read it.
 */
package de.vallenor.hostbenchmark;

import de.vallenor.hostbenchmark.benchmark.BenchmarkManager;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SingleLineChart;
import de.vallenor.hostbenchmark.command.HostBenchCommand;
import de.vallenor.hostbenchmark.system.CpuInfoDetector;
import de.vallenor.hostbenchmark.system.DiskInfoDetector;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class HostBenchmarkPlugin extends JavaPlugin {

    /**
     * Null until onEnable runs, so getBenchmarkManager returns null if it is called earlier.
     */
    private BenchmarkManager benchmarkManager;

    @Override
    public void onEnable() {
        // Manager zuerst
        this.benchmarkManager = new BenchmarkManager(this);

        // Command registrieren (Fail-safe, falls plugin.yml nicht stimmt)
        HostBenchCommand command = new HostBenchCommand(benchmarkManager);
        // Bukkit returns null here when the plugin descriptor does not declare the command; the
        // plugin then logs the problem and keeps running without the command.
        PluginCommand pluginCommand = getCommand("hostbench");
        if (pluginCommand != null) {
            // One handler object serves both command execution and tab completion.
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);
        } else {
            getLogger().severe("Command 'hostbench' is not defined in plugin.yml!");
        }

        // bStats Metrics initialisieren
        setupMetrics();

        // System-Infos asynchron vorladen
        preloadSystemInfoAsync();

        getLogger().info("HostBenchmark enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("HostBenchmark disabled.");
    }

    public BenchmarkManager getBenchmarkManager() {
        return benchmarkManager;
    }

    private void setupMetrics() {
        // bStats-Plugin-ID (https://bstats.org/)
        int pluginId = 28000;

        if (pluginId <= 0) {
            getLogger().warning("bStats is not configured (invalid pluginId = " + pluginId
                    + "). Set your plugin id in HostBenchmarkPlugin#setupMetrics().");
            return;
        }

        Metrics metrics = new Metrics(this, pluginId);

        // Custom-Chart:
        // Tracks, wie viele Benchmarks serverweit ausgeführt wurden (kumulativ).
        metrics.addCustomChart(new SingleLineChart("total_benchmarks_run", () -> {
            // Returns 0 instead of failing if the chart is sampled while the manager is still
            // unset.
            if (benchmarkManager == null) {
                return 0;
            }
            return benchmarkManager.getTotalBenchmarksRun();
        }));

        getLogger().info("bStats metrics initialized (pluginId = " + pluginId + ").");
    }

    private void preloadSystemInfoAsync() {
        // Runs on a scheduler worker thread, so slow hardware probing does not hold up the main
        // server thread.
        getServer().getScheduler().runTaskAsynchronously(this, () -> {
            try {
                // Ergebnisse werden hier nicht verwendet, nur vorgeladen
                CpuInfoDetector.getCpuInfo();
                DiskInfoDetector.getPrimaryDiskInfo(getDataFolder());
            } catch (Throwable ignored) {
                // Fehler beim Vorladen werden ignoriert
            }
        });
    }
}
