// Stand-in for a Minecraft server (none can run here): a console host that loads the plugin jars in
// plugins/, enables them, ticks the main thread at 20 TPS and dispatches the console's commands.
// Start it with `java -jar server-standin.jar` in the server folder; `stop` disables the plugins and exits.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * main loads every .jar in plugins/ in file-name order, enables them, starts a daemon thread that
 * queues console lines, then runs the tick loop on the creating thread until stop. Each tick
 * drains those queued lines as commands, then runs the scheduler's due tasks, and records its
 * start time and duration in ring buffers that getTPS and getAverageTickTime read under the same
 * lock.
 */
public final class StandInServer implements Server {
    static final String LOGGER_NAME = "Server";
    private static final Logger LOG = Logger.getLogger(LOGGER_NAME);
    private static final long TICK_NANOS = TimeUnit.SECONDS.toNanos(1) / 20;
    private static final int[] TPS_WINDOWS_TICKS = {20 * 60, 20 * 60 * 5, 20 * 60 * 15};
    private static final int TICK_TIME_SAMPLES = 100;

    private final File serverFolder;
    private final Thread mainThread = Thread.currentThread();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final JavaPluginLoader pluginLoader = new JavaPluginLoader(this);
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Queue<String> consoleLines = new ConcurrentLinkedQueue<>();
    private final CommandSender console = message -> LOG.info(ChatColor.stripColor(message));
    private final long[] tickStarts = new long[TPS_WINDOWS_TICKS[2] + 1];
    private final long[] tickTimes = new long[TICK_TIME_SAMPLES];
    private long ticks;
    private volatile boolean running = true;

    /** The thread that creates the server is its main thread. */
    public StandInServer(File serverFolder) {
        this.serverFolder = serverFolder;
    }

    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        setUpConsoleLog();
        StandInServer server = new StandInServer(new File("").getAbsoluteFile());
        Bukkit.setServer(server);
        // Plugins load and enable in file-name order only; unlike a Bukkit server, depend,
        // softdepend and loadbefore from plugin.yml do not reorder them.
        File[] jars = server.getPluginsFolder().listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    server.loadPlugin(jar);
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, "Could not load '" + jar + "'", e);
                }
            }
        }
        server.enablePlugins();
        Thread reader = new Thread(server::readConsole, "Console reader");
        reader.setDaemon(true);
        reader.start();
        LOG.info("Done. Type a command, or 'stop'.");
        server.runTickLoop();
        server.disablePlugins();
        LOG.info("Server stopped.");
        System.exit(0);
    }

    /** Loads a plugin jar (or a folder laid out like one) and registers the commands of its plugin.yml. */
    public Plugin loadPlugin(File file) throws Exception {
        Plugin plugin = pluginLoader.loadPlugin(file);
        for (Command command : PluginCommandYamlParser.parse(plugin)) {
            // Only each command's own name is registered, and the first plugin to claim a name
            // keeps it; unlike a Bukkit server, aliases and the plugin-name prefix are not
            // registered.
            commands.putIfAbsent(command.getName().toLowerCase(Locale.ROOT), (PluginCommand) command);
        }
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugins() {
        for (Plugin plugin : plugins) {
            LOG.info("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
            try {
                pluginLoader.enablePlugin(plugin);
            } catch (Throwable t) {
                LOG.log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getName(), t);
            }
        }
    }

    private void disablePlugins() {
        for (Plugin plugin : plugins) {
            LOG.info("Disabling " + plugin.getDescription().getName());
            try {
                pluginLoader.disablePlugin(plugin);
            } catch (Throwable t) {
                LOG.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getName(), t);
            }
        }
    }

    /** Ticks until `stop`, at 20 TPS at the most: a late tick is not caught up. */
    private void runTickLoop() {
        long next = System.nanoTime();
        while (running) {
            tick();
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                next = System.nanoTime();
            }
        }
    }

    /** One server tick on the calling (main) thread: console commands, then the due sync tasks. */
    public void tick() {
        long start = System.nanoTime();
        synchronized (this) {
            tickStarts[(int) (ticks % tickStarts.length)] = start;
        }
        String line;
        while ((line = consoleLines.poll()) != null) {
            dispatchConsoleCommand(line);
        }
        scheduler.tick();
        synchronized (this) {
            tickTimes[(int) (ticks % TICK_TIME_SAMPLES)] = System.nanoTime() - start;
            ticks++;
        }
    }

    private void readConsole() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                consoleLines.add(line);
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Console input failed", e);
        }
    }

    private void dispatchConsoleCommand(String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        String label = parts[0].toLowerCase(Locale.ROOT);
        if (label.isEmpty()) {
            return;
        }
        if (label.equals("stop")) {
            running = false;
            return;
        }
        PluginCommand command = commands.get(label);
        if (command == null) {
            // Besides stop, only plugin commands exist here; a Bukkit server also has built-in
            // commands such as plugins and version.
            console.sendMessage("Unknown command. Commands: stop, " + String.join(", ", commands.keySet()));
            return;
        }
        try {
            command.execute(console, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            LOG.log(Level.SEVERE, "An internal error occurred while executing '" + line.trim() + "'", t);
        }
    }

    private static void setUpConsoleLog() {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss");
        Handler console = new Handler() {
            @Override
            public synchronized void publish(LogRecord record) {
                if (isLoggable(record)) {
                    System.out.print(getFormatter().format(record));
                    System.out.flush();
                }
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        };
        console.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                String name = record.getLoggerName();
                String prefix = name == null || name.isEmpty() || name.equals(LOGGER_NAME) ? "" : "[" + name + "] ";
                StringBuilder out = new StringBuilder("[").append(LocalTime.now().format(time)).append(' ')
                        .append(record.getLevel().getName()).append("]: ").append(prefix)
                        .append(formatMessage(record)).append(System.lineSeparator());
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    out.append(trace);
                }
                return out.toString();
            }
        });
        root.addHandler(console);
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in 1.0.0";
    }

    @Override
    public boolean getOnlineMode() {
        // Always true here; a Bukkit server returns its configured online mode.
        return true;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.emptyList();
    }

    @Override
    public int getMaxPlayers() {
        // Always 20 here; a Bukkit server returns its configured player limit.
        return 20;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public File getPluginsFolder() {
        return new File(serverFolder, "plugins");
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** Returns the loaded world of that name, or makes it with its folder in the world container. */
    @Override
    public World createWorld(WorldCreator creator) {
        World loaded = worlds.get(creator.name());
        if (loaded != null) {
            return loaded;
        }
        File folder = new File(getWorldContainer(), creator.name());
        if (!folder.isDirectory() && !folder.mkdirs()) {
            LOG.warning("Cannot create world folder " + folder);
            return null;
        }
        LOG.info("Preparing level \"" + creator.name() + "\"");
        World world = new StandInWorld(creator.name(), creator.environment(), creator.type(), folder);
        worlds.put(creator.name(), world);
        return world;
    }

    @Override
    public boolean unloadWorld(World world, boolean save) {
        return world != null && worlds.remove(world.getName(), world);
    }

    @Override
    public File getWorldContainer() {
        return serverFolder;
    }

    /** Ticks per second over the last 1, 5 and 15 minutes of ticks, measured by the tick loop. */
    @Override
    public synchronized double[] getTPS() {
        double[] tps = new double[TPS_WINDOWS_TICKS.length];
        for (int i = 0; i < tps.length; i++) {
            long intervals = Math.min(TPS_WINDOWS_TICKS[i], ticks - 1);
            if (intervals <= 0) {
                tps[i] = 20.0;
                continue;
            }
            long last = tickStarts[(int) ((ticks - 1) % tickStarts.length)];
            long first = tickStarts[(int) ((ticks - 1 - intervals) % tickStarts.length)];
            tps[i] = Math.min(20.0, intervals * 1e9 / Math.max(1L, last - first));
        }
        return tps;
    }

    /** Mean time of the last 100 ticks in milliseconds. */
    @Override
    public synchronized double getAverageTickTime() {
        int samples = (int) Math.min(TICK_TIME_SAMPLES, ticks);
        long sum = 0L;
        for (int i = 0; i < samples; i++) {
            sum += tickTimes[i];
        }
        return samples == 0 ? 0.0 : sum / (double) samples / 1_000_000.0;
    }
}
