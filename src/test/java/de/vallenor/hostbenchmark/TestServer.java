package de.vallenor.hostbenchmark;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import standin.StandInServer;

/**
 * One stand-in server for all tests, made on the test thread (so that is its main thread), with
 * the plugin loaded and enabled from the build output as the host loads a jar.
 */
public final class TestServer {
    private static StandInServer server;
    private static HostBenchmarkPlugin plugin;

    private TestServer() {
    }

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(Files.createTempDirectory(Path.of("target"), "test-server").toFile());
            Bukkit.setServer(server);
            plugin = (HostBenchmarkPlugin) server.loadPlugin(new File("target/classes"));
            server.enablePlugins();
        }
        return server;
    }

    public static HostBenchmarkPlugin plugin() throws Exception {
        server();
        return plugin;
    }

    /** Runs /hostbench with these arguments as the console does; returns what the sender is told, colours stripped. */
    public static List<String> hostbench(String... args) throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        CommandSender sender = message -> messages.add(ChatColor.stripColor(message));
        server().getPluginCommand("hostbench").execute(sender, "hostbench", args);
        return messages;
    }

    /** Ticks the server until the condition holds. */
    public static void tickUntil(BooleanSupplier condition, long timeoutSeconds) throws Exception {
        long deadline = System.nanoTime() + timeoutSeconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                fail("Condition not met within " + timeoutSeconds + " s");
            }
            server().tick();
            Thread.sleep(1L);
        }
    }

    public static boolean anyContains(List<String> messages, String text) {
        return messages.stream().anyMatch(message -> message.contains(text));
    }
}
