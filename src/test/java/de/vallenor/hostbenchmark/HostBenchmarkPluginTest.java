/*
 * Checks that enabling the plugin in the shared test server registers /hostbench with a
 * HostBenchCommand serving as both executor and tab completer. It also checks that a bStats config
 * holding a server UUID is written under the plugins folder.
 */
package de.vallenor.hostbenchmark;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vallenor.hostbenchmark.command.HostBenchCommand;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;

class HostBenchmarkPluginTest {

    @Test
    void enablesInTheHostWithCommandAndMetrics() throws Exception {
        PluginCommand command = TestServer.server().getPluginCommand("hostbench");

        assertInstanceOf(HostBenchCommand.class, command.getExecutor());
        // One object must serve both roles, not two separate instances.
        assertSame(command.getExecutor(), command.getTabCompleter());
        File bStatsConfig = new File(TestServer.server().getPluginsFolder(), "bStats/config.yml");
        assertTrue(Files.readString(bStatsConfig.toPath()).contains("serverUuid:"));
    }
}
