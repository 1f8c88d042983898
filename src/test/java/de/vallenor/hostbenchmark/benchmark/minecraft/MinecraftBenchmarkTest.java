/*
 * Runs /hostbench mc end to end on the shared test server. The command creates the benchmark world
 * at once, and the test ticks the server until the score line arrives. It then checks the reported
 * lines against fixed patterns, checks the run counter, and checks that the world is unloaded and
 * its folder removed.
 */
package de.vallenor.hostbenchmark.benchmark.minecraft;

import static de.vallenor.hostbenchmark.TestServer.anyContains;
import static de.vallenor.hostbenchmark.TestServer.hostbench;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vallenor.hostbenchmark.TestServer;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class MinecraftBenchmarkTest {

    @Test
    void mcReportsTheChunkFiguresAndRemovesTheWorld() throws Exception {
        // Read before the run so that the check below does not depend on other tests sharing the
        // same server.
        int runsBefore = TestServer.plugin().getBenchmarkManager().getTotalBenchmarksRun();

        List<String> messages = hostbench("mc");
        // Checked straight after the command returns, before any tick.
        assertTrue(Bukkit.getWorld("hb_benchmark_world") != null, "world is made when the run starts");
        // The run advances only as the server ticks, with up to 120 s allowed.
        TestServer.tickUntil(() -> anyContains(messages, "Minecraft score: "), 120);

        // The reported world name and a count of 1024 chunks must match exactly.
        assertTrue(anyContains(messages, "finished in world hb_benchmark_world: 1024 chunks in "), messages::toString);
        assertTrue(messages.stream().anyMatch(m -> m.matches("\\[HB] Per chunk: avg [\\d.]+ ms, min [\\d.]+ ms, "
                + "max [\\d.]+ ms \\| [\\d.]+ chunks/s")), messages::toString);
        assertTrue(messages.stream().anyMatch(m -> m.matches("\\[HB] Minecraft score: \\d+/1000 \\(\\w+ Host\\)")),
                messages::toString);
        // chunks/s comes from the timed loads, not from the one-chunk-per-tick wall clock.
        double totalSeconds = number(messages, "chunks in ([\\d.]+) s");
        // Example: 1024 chunks in 10 s is 102.4 per second of wall time, so the reported rate must
        // exceed 204.8.
        assertTrue(number(messages, "\\| ([\\d.]+) chunks/s") > 2 * 1024 / totalSeconds, messages::toString);
        // Exactly one more, since a world run that produced a result adds one.
        assertEquals(runsBefore + 1, TestServer.plugin().getBenchmarkManager().getTotalBenchmarksRun());
        // The world is already unloaded when the score is reported.
        assertNull(Bukkit.getWorld("hb_benchmark_world"));
        File folder = new File(Bukkit.getWorldContainer(), "hb_benchmark_world");
        // Removing the folder may finish later, so the server is ticked for up to 10 s until it is
        // gone.
        TestServer.tickUntil(() -> !folder.exists(), 10);
    }

    /**
     * Uses the first message where the pattern matches and parses group 1 as a double; if none
     * matches, the test fails and lists every message.
     */
    private static double number(List<String> messages, String regex) {
        Pattern pattern = Pattern.compile(regex);
        for (String message : messages) {
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                return Double.parseDouble(matcher.group(1));
            }
        }
        throw new AssertionError(regex + " not in " + messages);
    }
}
