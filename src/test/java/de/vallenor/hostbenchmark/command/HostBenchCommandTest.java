/*
 * Tests the /hostbench command end to end against the shared TestServer. hostbench(...) runs the
 * command and returns the list of messages sent back, and that list keeps filling while tickUntil
 * advances the server until the wanted line shows up. Every test shares the plugin's data folder
 * and benchmark manager. Each run is waited out before its test ends, so the next test does not
 * find a benchmark still running.
 */
package de.vallenor.hostbenchmark.command;

import static de.vallenor.hostbenchmark.TestServer.anyContains;
import static de.vallenor.hostbenchmark.TestServer.hostbench;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vallenor.hostbenchmark.TestServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;

class HostBenchCommandTest {

    @Test
    void quickReportsEveryPartAndWritesTheCard() throws Exception {
        File dataFolder = TestServer.plugin().getDataFolder();
        // Read before the run so the last assertion checks that exactly one run was added,
        // whatever earlier tests counted.
        int runsBefore = TestServer.plugin().getBenchmarkManager().getTotalBenchmarksRun();

        List<String> messages = hostbench("quick");
        // The result-card line is waited for because it comes last, as the path extraction below
        // relies on.
        TestServer.tickUntil(() -> anyContains(messages, "Result card: "), 120);

        assertTrue(anyContains(messages, "Host benchmark started: Quick"), messages::toString);
        // Each fragment only has to appear in some message, and the failure text names the one
        // that is missing.
        for (String part : new String[]{"CPU: ", "/800 (", "Memory: ", "Disk: ", "/400 (", "Host score: "}) {
            assertTrue(anyContains(messages, part), part + " missing in " + messages);
        }
        assertTrue(anyContains(messages, " Host)"), messages::toString);
        // Cuts everything up to "Result card: " off the last message, which leaves the path of the
        // written image.
        String card = messages.get(messages.size() - 1).replaceFirst("^.*Result card: ", "");
        BufferedImage image = ImageIO.read(new File(card));
        assertEquals(1200, image.getWidth());
        assertEquals(630, image.getHeight());
        // Only the exports folder may remain, which shows the disk part deleted its test file.
        assertArrayEquals(new String[]{"exports"}, dataFolder.list(), "disk test file left behind");
        assertEquals(runsBefore + 1, TestServer.plugin().getBenchmarkManager().getTotalBenchmarksRun());
    }

    @Test
    void missingOrUnknownArgumentPrintsUsageAndRunsNothing() throws Exception {
        // An empty argument list and an unknown preset must each produce exactly the one usage
        // line and nothing else.
        for (String[] args : new String[][]{{}, {"fast"}}) {
            List<String> messages = hostbench(args);
            assertEquals(List.of("[HB] Usage: /hostbench <quick|standard|extreme|mc>"), messages);
        }
    }

    @Test
    void refusesEveryRequestWhileABenchmarkRunsAndFreesAfterwards() throws Exception {
        // Not waited on here, so both requests below arrive while the mc run is still going.
        List<String> first = hostbench("mc");
        try {
            for (String preset : new String[]{"quick", "mc"}) {
                assertEquals(List.of("[HB] A benchmark is already running. Please wait until it has finished."),
                        hostbench(preset));
            }
        } finally {
            // In finally, so the manager is free for later tests even if an assertion fails.
            TestServer.tickUntil(() -> anyContains(first, "Minecraft score: "), 120);
        }
    }

    @Test
    void failedPartIsToldAndEndsTheRunAndFreesTheManager() throws Exception {
        File dataFolder = TestServer.plugin().getDataFolder();
        File moved = new File(dataFolder.getPath() + ".moved");
        // Moves an existing data folder aside, so that a plain file can take its path and make
        // folder creation fail.
        assertTrue(!dataFolder.exists() || dataFolder.renameTo(moved));
        Files.writeString(dataFolder.toPath(), "a file where the data folder belongs");
        try {
            List<String> messages = hostbench("quick");
            TestServer.tickUntil(() -> anyContains(messages, "[HB] Disk benchmark failed: Could not create data folder"), 120);
            // Gives any late message time to arrive before the check that no host score was
            // reported.
            Thread.sleep(500L);
            assertFalse(anyContains(messages, "Host score: "), messages::toString);
        } finally {
            Files.delete(dataFolder.toPath());
            // Puts the original data folder back once the blocking file is deleted.
            assertTrue(!moved.exists() || moved.renameTo(dataFolder));
        }

        // A new run that completes shows the failed run released the manager.
        List<String> next = hostbench("mc");
        TestServer.tickUntil(() -> anyContains(next, "Minecraft score: "), 120);
    }

    @Test
    void completesPresetsAndMcFromTheFirstArgumentOnly() throws Exception {
        PluginCommand command = TestServer.server().getPluginCommand("hostbench");
        HostBenchCommand completer = (HostBenchCommand) command.getTabCompleter();

        assertEquals(List.of("quick", "standard", "extreme", "mc"), completer.onTabComplete(null, command, "hostbench", new String[]{""}));
        // Prefix matching ignores case, so "S" yields standard.
        assertEquals(List.of("standard"), completer.onTabComplete(null, command, "hostbench", new String[]{"S"}));
        assertEquals(List.of("mc"), completer.onTabComplete(null, command, "hostbench", new String[]{"M"}));
        // A second argument gets no completions.
        assertEquals(List.of(), completer.onTabComplete(null, command, "hostbench", new String[]{"quick", ""}));
    }
}
