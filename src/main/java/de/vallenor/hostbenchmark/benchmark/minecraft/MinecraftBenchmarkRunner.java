package de.vallenor.hostbenchmark.benchmark.minecraft;

import de.vallenor.hostbenchmark.HostBenchmarkPlugin;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Executes a Minecraft/world benchmark in a temporary world.
 *
 * The benchmark performs several phases:
 *  - generate a fresh world each run
 *  - load chunks (CPU/IO)
 *  - spawn many armor stands (entities + collisions)
 *  - do a burst of block updates
 *  - calculate a 0–1000 Minecraft score vs a virtual baseline
 */
public class MinecraftBenchmarkRunner {

    private static final String WORLD_NAME = "hb_benchmark_world";
    private static final int WORLD_DELETE_MAX_ATTEMPTS = 5;
    private static final long WORLD_DELETE_RETRY_DELAY_MS = 250L;

    // How many chunks to touch in the test.
    private static final int CHUNKS_TO_TEST = 1024;

    // Load phases
    private static final int ARMOR_STANDS_TO_SPAWN = 320;      // armor stand swarm
    private static final int BLOCK_UPDATE_BATCHES = 16;        // how many times we run the block batch
    private static final int BLOCKS_PER_BATCH = 256;           // blocks per batch

    // Baseline for the 1000-point Minecraft score.
    private static final double BASE_MC_MS_PER_CHUNK = 15.0;

    private final HostBenchmarkPlugin plugin;

    public MinecraftBenchmarkRunner(HostBenchmarkPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs the benchmark and calls the completion consumer when done.
     * The chunk part is executed over several ticks via BukkitRunnable.
     */
    public void runBenchmark(CommandSender sender,
                             Consumer<MinecraftBenchmarkResult> completion) {
        // World, entity and block calls below must run on the server thread. A call from another
        // thread is re-queued there and does nothing itself.
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(plugin, () -> runBenchmark(sender, completion));
            return;
        }

        sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY
                + "Minecraft benchmark: " + ChatColor.WHITE + CHUNKS_TO_TEST + ChatColor.GRAY
                + " chunks, " + ChatColor.WHITE + ARMOR_STANDS_TO_SPAWN + ChatColor.GRAY
                + " armor stands, " + ChatColor.WHITE + (BLOCK_UPDATE_BATCHES + "x" + BLOCKS_PER_BATCH)
                + ChatColor.GRAY + " block updates (temp world)");

        final World world = createFreshWorld(sender);
        if (world == null) {
            completion.accept(null);
            return;
        }

        final Location spawn = world.getSpawnLocation();

        // Phase 1: spawn armor-stand swarm once at the beginning
        spawnArmorStandSwarm(world, spawn, ARMOR_STANDS_TO_SPAWN, 32.0);

        // Phase 2: build chunk coordinates around spawn
        final List<ChunkPos> positions = buildChunkPositionList(world, CHUNKS_TO_TEST);

        // The clock starts before the timer's first 1-tick delay, and only one chunk is loaded per
        // tick, so totalSeconds counts tick waits and block batches too. At 20 TPS, 1024 chunks
        // take about 51 s, so chunksPerSecond is taken from the timed loads alone.
        final long startNano = System.nanoTime();
        // We store per-chunk timings just to compute aggregates, but do NOT print them later.
        final long[] durationsNanos = new long[CHUNKS_TO_TEST];

        new BukkitRunnable() {
            private int index = 0;
            private int blockBatchesDone = 0;

            @Override
            public void run() {
                try {
                    // Completion is detected one tick after the last chunk, when index equals
                    // positions.size(). index is passed as the used count. positions has exactly
                    // CHUNKS_TO_TEST entries, so index never runs past durationsNanos.
                    if (index >= positions.size()) {
                        finishBenchmark(world, durationsNanos, index, startNano, completion, sender);
                        cancel();
                        return;
                    }

                    ChunkPos pos = positions.get(index);

                    // Only getChunkAt is timed. The block batch later in the same tick stays out
                    // of the per-chunk durations, but it still counts toward totalSeconds.
                    long t0 = System.nanoTime();
                    Chunk chunk = world.getChunkAt(pos.x, pos.z);
                    if (chunk == null) {
                        throw new IllegalStateException("Chunk load returned null.");
                    }
                    long t1 = System.nanoTime();

                    durationsNanos[index] = t1 - t0;

                    // Every 8 chunks, run one block-update batch until we hit BLOCK_UPDATE_BATCHES
                    if (blockBatchesDone < BLOCK_UPDATE_BATCHES && index % 8 == 0) {
                        runBlockUpdateBatch(world, spawn, BLOCKS_PER_BATCH);
                        blockBatchesDone++;
                    }

                    index++;

                } catch (Throwable t) {
                    plugin.getLogger().severe("Minecraft benchmark failed: " + t.getMessage());
                    t.printStackTrace();
                    sender.sendMessage(ChatColor.RED + "[HB] " + ChatColor.GRAY
                            + "Minecraft benchmark failed. See console for details.");
                    cleanupWorld(world);
                    completion.accept(null);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Aggregates timings and builds the final result.
     */
    private void finishBenchmark(World world,
                                 long[] durationsNanos,
                                 int used,
                                 long startNano,
                                 Consumer<MinecraftBenchmarkResult> completion,
                                 CommandSender sender) {

        long endNano = System.nanoTime();
        double totalSeconds = (endNano - startNano) / 1_000_000_000.0;

        // This happens only when the position list is empty, which buildChunkPositionList returns
        // for a count of zero or less.
        if (used <= 0) {
            sender.sendMessage(ChatColor.RED + "[HB] " + ChatColor.GRAY
                    + "Minecraft benchmark did not run any iterations.");
            cleanupWorld(world);
            completion.accept(null);
            return;
        }

        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        long sum = 0L;

        for (int i = 0; i < used; i++) {
            long d = durationsNanos[i];
            sum += d;
            if (d < min) min = d;
            if (d > max) max = d;
        }

        // Score example with a 15 ms baseline: 15 ms gives 1000, 30 ms gives 500, 60 ms gives 250,
        // and 7.5 ms gives 2000, clamped to 1000.
        double avgMs = (sum / (double) used) / 1_000_000.0;
        double minMs = min / 1_000_000.0;
        double maxMs = max / 1_000_000.0;

        double loadSeconds = sum / 1_000_000_000.0;
        double chunksPerSecond = (loadSeconds > 0.0) ? used / loadSeconds : used;

        int mcScore = calculateMinecraftScore(avgMs);
        String mcTier = getMinecraftTier(mcScore);

        MinecraftBenchmarkResult result = new MinecraftBenchmarkResult(
                Instant.now(),
                world.getName(),
                used,
                totalSeconds,
                avgMs,
                minMs,
                maxMs,
                chunksPerSecond,
                mcScore,
                mcTier
        );

        // The result already holds the world name, so cleanup can run before completion is called.
        cleanupWorld(world);
        completion.accept(result);
    }

    // -------------------------------------------------------------------------
    // World creation / cleanup
    // -------------------------------------------------------------------------

    private World createFreshWorld(CommandSender sender) {
        // If a world with this name is loaded, unload it first.
        World existing = Bukkit.getWorld(WORLD_NAME);
        if (existing != null) {
            sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY
                    + "Unloading previous benchmark world...");
            Bukkit.unloadWorld(existing, false);
        }

        // Delete any old world folder directly so each benchmark run starts clean.
        File worldFolder = new File(Bukkit.getWorldContainer(), WORLD_NAME);
        // This runs on the server thread. A folder that will not delete costs five failed
        // attempts, each followed by a 250 ms sleep, so about 1.25 s of pause. Failure only logs,
        // and world creation still goes ahead.
        if (worldFolder.exists() && !deleteWorldFolderWithRetries(worldFolder)) {
            plugin.getLogger().warning("[HostBenchmark] Could not fully delete old benchmark world folder: "
                    + worldFolder.getAbsolutePath());
        }

        // Create a fresh world – we use NORMAL so it's a "real" world
        WorldCreator creator = new WorldCreator(WORLD_NAME)
                .environment(World.Environment.NORMAL)
                .type(WorldType.NORMAL)
                .generateStructures(false);

        World world = Bukkit.createWorld(creator);
        if (world == null) {
            sender.sendMessage(ChatColor.RED + "[HB] " + ChatColor.GRAY
                    + "Could not create benchmark world.");
            return null;
        }

        world.setAutoSave(false);

        // Keep the temporary benchmark world calm: no natural mob spawns or day/night movement.
        try {
            // All three rules share one try block, so if one throws, the rules after it are
            // skipped.
            world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
            world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
            world.setGameRule(GameRule.RANDOM_TICK_SPEED, 0);
        } catch (Throwable ignored) {
            // Ignore if unsupported.
        }

        // Set a safe spawn location above the terrain
        int sx = 0;
        int sz = 0;
        // Adding 2 puts the spawn two blocks above the highest block at 0,0.
        int sy = world.getHighestBlockYAt(sx, sz) + 2;
        world.setSpawnLocation(sx, sy, sz);

        // Set time to noon.
        world.setTime(6000L);

        return world;
    }

    private void cleanupWorld(World world) {
        if (world == null) {
            return;
        }

        // Remove all non-player entities (including the spawned armor stands)
        for (Entity e : world.getEntities()) {
            // Players are never removed. They stay in the world being unloaded.
            if (!(e instanceof Player)) {
                e.remove();
            }
        }

        // The folder is taken before unloading, while the world object is still loaded.
        File worldFolder = world.getWorldFolder();

        boolean unloaded = Bukkit.unloadWorld(world, false);
        // When unloading fails, the folder is left on disk. The next run's createFreshWorld
        // deletes it again.
        if (!unloaded) {
            plugin.getLogger().warning("[HostBenchmark] Could not unload benchmark world: " + world.getName());
            return;
        }

        deleteWorldFolderAsync(worldFolder);
    }

    private void deleteWorldFolderAsync(File worldFolder) {
        if (worldFolder == null || !worldFolder.exists()) {
            return;
        }

        // Deletion after unload runs off the server thread, so its retry sleeps do not stall
        // ticks.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            boolean deleted = deleteWorldFolderWithRetries(worldFolder);

            if (!deleted) {
                plugin.getLogger().warning("[HostBenchmark] Failed to fully delete benchmark world folder after "
                        + WORLD_DELETE_MAX_ATTEMPTS + " attempts: " + worldFolder.getAbsolutePath());
            }
        });
    }

    private boolean deleteWorldFolderWithRetries(File folder) {
        for (int attempt = 1; attempt <= WORLD_DELETE_MAX_ATTEMPTS; attempt++) {
            if (deleteWorldFolder(folder)) {
                return true;
            }

            sleepBeforeDeleteRetry();
        }

        // Even when every attempt reports failure, a folder that has disappeared counts as
        // deleted.
        return folder == null || !folder.exists();
    }

    private boolean deleteWorldFolder(File folder) {
        if (folder == null || !folder.exists()) {
            return true;
        }

        // listFiles gives null for a non-directory or on an I/O error, and then only the entry
        // itself is deleted. The first failure stops the walk, and a retry restarts from the top.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    if (!deleteWorldFolder(child)) {
                        return false;
                    }
                } else if (!deleteFile(child)) {
                    return false;
                }
            }
        }

        return deleteFile(folder);
    }

    private boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }

        if (file.delete()) {
            return true;
        }

        // Clear a read-only flag and try once more; a file that is already gone counts as deleted.
        file.setWritable(true);
        return file.delete() || !file.exists();
    }

    private void sleepBeforeDeleteRetry() {
        try {
            Thread.sleep(WORLD_DELETE_RETRY_DELAY_MS);
        } catch (InterruptedException ignored) {
            // The interrupt flag is restored. A later sleep then throws at once, so the remaining
            // retries run with no delay.
            Thread.currentThread().interrupt();
        }
    }

    // -------------------------------------------------------------------------
    // Mob / block load phases
    // -------------------------------------------------------------------------

    private void spawnArmorStandSwarm(World world, Location center, int total, double radius) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();

        for (int i = 0; i < total; i++) {
            // Offsets are polar, 2 to radius blocks from spawn. nextDouble throws unless radius is
            // greater than 2.
            double angle = rnd.nextDouble(0, Math.PI * 2);
            double dist = rnd.nextDouble(2.0, radius);

            int bx = center.getBlockX() + (int) Math.round(Math.cos(angle) * dist);
            int bz = center.getBlockZ() + (int) Math.round(Math.sin(angle) * dist);
            // Plus 1 puts the stand on top of the highest block, centred by the 0.5 offsets.
            int by = world.getHighestBlockYAt(bx, bz) + 1;

            Location spawnLoc = new Location(world, bx + 0.5, by, bz + 0.5);

            // Passing the settings to spawn configures each stand before it enters the world.
            world.spawn(spawnLoc, ArmorStand.class, stand -> {
                stand.setGravity(true);
                stand.setSmall(false);
                stand.setBasePlate(false);
                stand.setArms(false);
                // Gravity on and marker off keep a full hitbox, so the stands collide with each
                // other. Invulnerable keeps them from being destroyed.
                stand.setMarker(false);
                stand.setInvulnerable(true);
                stand.setCustomNameVisible(false);
            });
        }
    }

    private void runBlockUpdateBatch(World world, Location center, int blocks) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();

        for (int i = 0; i < blocks; i++) {
            double angle = rnd.nextDouble(0, Math.PI * 2);
            // Columns within 4 blocks of spawn are never touched.
            double dist = rnd.nextDouble(4.0, 32.0);

            int bx = center.getBlockX() + (int) Math.round(Math.cos(angle) * dist);
            int bz = center.getBlockZ() + (int) Math.round(Math.sin(angle) * dist);
            int by = world.getHighestBlockYAt(bx, bz);

            Block block = world.getBlockAt(bx, by, bz);
            // Each hit toggles the column's top block, so a column hit twice returns to its
            // original type. Passing false skips physics updates on neighbours.
            if (block.getType() == Material.AIR || block.isPassable()) {
                block.setType(Material.STONE, false);
            } else {
                block.setType(Material.AIR, false);
            }
        }
    }

    private List<ChunkPos> buildChunkPositionList(World world, int count) {
        List<ChunkPos> list = new ArrayList<>(count);
        Location spawn = world.getSpawnLocation();
        // The shift by 4 turns block coordinates into chunk coordinates and rounds toward negative
        // infinity, so block -1 is in chunk -1.
        int baseX = spawn.getBlockX() >> 4;
        int baseZ = spawn.getBlockZ() >> 4;

        // Start at center
        list.add(new ChunkPos(baseX, baseZ));
        if (count == 1) {
            return list;
        }

        // Spiral/rings outward until we have enough positions
        int radius = 1;
        // Ring r adds 8r chunks, so rings 0..R fill (2R+1)² positions. 1024 needs all of rings
        // 1–15 (961) plus 63 of ring 16. The edge loops stop at count, so the list overshoots only
        // when count is 0 or less.
        while (list.size() < count) {
            int minX = baseX - radius;
            int maxX = baseX + radius;
            int minZ = baseZ - radius;
            int maxZ = baseZ + radius;

            // Top edge
            for (int x = minX; x <= maxX && list.size() < count; x++) {
                list.add(new ChunkPos(x, minZ));
            }
            // Bottom edge
            for (int x = minX; x <= maxX && list.size() < count; x++) {
                list.add(new ChunkPos(x, maxZ));
            }
            // Left edge (excluding corners)
            for (int z = minZ + 1; z <= maxZ - 1 && list.size() < count; z++) {
                list.add(new ChunkPos(minX, z));
            }
            // Right edge (excluding corners)
            for (int z = minZ + 1; z <= maxZ - 1 && list.size() < count; z++) {
                list.add(new ChunkPos(maxX, z));
            }

            radius++;
        }

        // This is reached only for a count of 0 or less, because the centre was added before the
        // size check.
        if (list.size() > count) {
            return list.subList(0, count);
        }
        return list;
    }

    // -------------------------------------------------------------------------
    // Minecraft 1000-point scoring helpers
    // -------------------------------------------------------------------------

    /**
     * Produces a 0–1000 Minecraft score based on avg ms per chunk.
     * - If equal to baseline or faster → 1000
     * - If 2x slower → 500
     * - If 4x slower → 250
     * - Values are clamped to [0, 1000].
     */
    private int calculateMinecraftScore(double avgMsPerChunk) {
        // Zero or negative averages, such as all-zero timings, score 0. This also avoids dividing
        // by zero.
        if (avgMsPerChunk <= 0.0) {
            return 0;
        }

        double factor = BASE_MC_MS_PER_CHUNK / avgMsPerChunk;
        double score = factor * 1000.0;
        if (score < 0.0) {
            score = 0.0;
        }
        if (score > 1000.0) {
            score = 1000.0;
        }
        return (int) Math.round(score);
    }

    private String getMinecraftTier(int score) {
        // Tier example: 15.8 ms scores 949, which is High-End. 30 ms scores 500, which is
        // Midrange.
        if (score < 250) {
            return "Potato Host";
        } else if (score < 500) {
            return "Entry Host";
        } else if (score < 800) {
            return "Midrange Host";
        } else if (score < 950) {
            return "High-End Host";
        } else {
            return "Overkill Host";
        }
    }

    // Simple helper for chunk coordinates
    private static final class ChunkPos {
        final int x;
        final int z;

        ChunkPos(int x, int z) {
            this.x = x;
            this.z = z;
        }
    }
}
