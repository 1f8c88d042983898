/*
 * Runs a single benchmark at a time, guarded by an atomic running flag that the start methods
 * claim and their finally and catch blocks release. The host path runs on an async scheduler task.
 * It times a CPU loop on one thread and then on a pool of one thread per processor, runs a heap
 * write and read pass, and runs a disk file test; each part is wrapped by runPart so a failure is
 * reported and logged instead of thrown. Raw rates become scores by dividing by fixed baselines,
 * averaging, clamping and scaling, and scores become tier names by their fraction of the maximum.
 * The results, system properties and server figures then go to the card renderer, while the world
 * path hands off to MinecraftBenchmarkRunner and only formats its result.
 */
package de.vallenor.hostbenchmark.benchmark;

import de.vallenor.hostbenchmark.HostBenchmarkPlugin;
import de.vallenor.hostbenchmark.benchmark.minecraft.MinecraftBenchmarkResult;
import de.vallenor.hostbenchmark.benchmark.minecraft.MinecraftBenchmarkRunner;
import de.vallenor.hostbenchmark.image.HostResultImageRenderer;
import de.vallenor.hostbenchmark.image.HostResultSnapshot;
import de.vallenor.hostbenchmark.system.CpuInfo;
import de.vallenor.hostbenchmark.system.CpuInfoDetector;
import de.vallenor.hostbenchmark.system.DiskInfo;
import de.vallenor.hostbenchmark.system.DiskInfoDetector;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Runs one benchmark at a time: the host benchmark (CPU, Java heap, disk, then the PNG card) off
 * the main thread, or the world benchmark through MinecraftBenchmarkRunner.
 */
public class BenchmarkManager {

    // CPU: operations per batch between two clock reads.
    private static final int CPU_BATCH_OPERATIONS = 100_000;

    // Memory: block in the Java heap, written and read back this many times.
    private static final int MEMORY_BLOCK_BYTES = 128 * 1024 * 1024;
    /**
     * With a 128 MiB block and four passes, each timed phase moves 512 MiB, the figure its
     * throughput is divided by.
     */
    private static final int MEMORY_PASSES = 4;

    // Disk: sequential test file, then random 4 KiB reads and writes in it.
    private static final String DISK_TEST_FILE_NAME = "hostbench-disk-test.tmp";
    /**
     * The write loop adds whole buffers until it reaches this size, so with 1 MiB buffers it
     * writes exactly 256 of them; a size that is not a multiple of the buffer would be overshot up
     * to the next whole buffer.
     */
    private static final long DISK_TEST_SIZE_BYTES = 256L * 1024 * 1024;
    private static final int DISK_BUFFER_BYTES = 1024 * 1024;
    private static final int DISK_RANDOM_BLOCK_BYTES = 4096;
    /**
     * Each iteration does one random read and one random write, so the average latency is taken
     * over twice this count.
     */
    private static final int DISK_RANDOM_OPERATIONS = 2000;

    // Baselines that score the full range; a host at half the baseline gets half the points.
    private static final double BASE_CPU_SINGLE_OPS_PER_SECOND = 1_000_000_000.0;
    /**
     * Eight times the single-thread baseline, so full multi-thread points need the equivalent of
     * eight threads each at the single-thread baseline.
     */
    private static final double BASE_CPU_MULTI_OPS_PER_SECOND = 8_000_000_000.0;
    private static final double BASE_DISK_WRITE_MB_PER_SECOND = 2000.0;
    private static final double BASE_DISK_READ_MB_PER_SECOND = 3000.0;
    private static final double BASE_DISK_IOPS = 100_000.0;

    /**
     * Package-visible for the tests; the host score is scaled from the sum of these two maxima,
     * 1200 points, down to 1000.
     */
    static final int MAX_CPU_SCORE = 800;
    static final int MAX_DISK_SCORE = 400;
    static final int MAX_HOST_SCORE = 1000;

    /**
     * Divisor for byte counts, so every MegabytesPerSecond figure here is in MiB/s; the memory
     * figures are divided by a further 1024 where they are printed as GiB/s.
     */
    private static final double BYTES_PER_MIB = 1024.0 * 1024.0;

    // Keeps the JIT from dropping the CPU and memory work as unused.
    private static volatile long resultSink;

    private final HostBenchmarkPlugin plugin;
    /**
     * Set by tryStart and cleared only once a run has ended, so at most one host or world
     * benchmark is in flight per manager.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Counts host runs that got past the disk part and world runs that produced a result; failed
     * runs leave it unchanged.
     */
    private final AtomicInteger totalBenchmarksRun = new AtomicInteger();

    public BenchmarkManager(HostBenchmarkPlugin plugin) {
        this.plugin = plugin;
    }

    public int getTotalBenchmarksRun() {
        return totalBenchmarksRun.get();
    }

    // -------------------------------------------------------------------------
    // Starting benchmarks
    // -------------------------------------------------------------------------

    public void startHostBenchmark(CommandSender sender, BenchmarkPreset preset) {
        if (!tryStart(sender)) {
            return;
        }

        sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY + "Host benchmark started: "
                + ChatColor.WHITE + preset.getDisplayName() + ChatColor.GRAY + " preset (CPU, memory, disk)...");

        // The benchmark runs off the main thread; the finally releases the flag even if
        // runHostBenchmark itself throws outside its runPart guards.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                runHostBenchmark(sender, preset);
            } finally {
                running.set(false);
            }
        });
    }

    public void startMinecraftBenchmark(CommandSender sender) {
        if (!tryStart(sender)) {
            return;
        }

        try {
            // The runner reports back through this callback. A null result is neither reported nor
            // counted, but it still frees the flag.
            new MinecraftBenchmarkRunner(plugin).runBenchmark(sender, result -> {
                try {
                    if (result != null) {
                        reportMinecraftResult(sender, result);
                        totalBenchmarksRun.incrementAndGet();
                    }
                } finally {
                    running.set(false);
                }
            });
        } catch (Throwable t) {
            // A failure before the runner's tick task is scheduled never reaches the completion.
            running.set(false);
            plugin.getLogger().log(Level.SEVERE, "Minecraft benchmark failed", t);
            sender.sendMessage(ChatColor.RED + "[HB] " + ChatColor.GRAY
                    + "Minecraft benchmark failed. See console for details.");
        }
    }

    private boolean tryStart(CommandSender sender) {
        // compareAndSet makes the check and the claim one atomic step, so two commands issued at
        // the same moment cannot both start.
        if (running.compareAndSet(false, true)) {
            return true;
        }
        sender.sendMessage(ChatColor.RED + "[HB] " + ChatColor.GRAY
                + "A benchmark is already running. Please wait until it has finished.");
        return false;
    }

    // -------------------------------------------------------------------------
    // Host benchmark
    // -------------------------------------------------------------------------

    private void runHostBenchmark(CommandSender sender, BenchmarkPreset preset) {
        // A failed CPU part ends the run, because the host score needs the CPU score; the flag is
        // released by the caller's finally.
        CpuBenchmarkResult cpu = runPart(sender, "CPU benchmark", () -> runCpuBenchmark(preset));
        if (cpu == null) {
            return;
        }
        sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY + "CPU: " + ChatColor.WHITE
                + cpu.getCpuScore() + "/" + MAX_CPU_SCORE + ChatColor.GRAY + " (" + cpu.getCpuTier() + ") | "
                + ChatColor.WHITE + format(cpu.getSingleThreadOpsPerSecond() / 1_000_000.0) + "M" + ChatColor.GRAY
                + " ops/s single | " + ChatColor.WHITE + format(cpu.getMultiThreadOpsPerSecond() / 1_000_000.0) + "M"
                + ChatColor.GRAY + " ops/s multi (" + ChatColor.WHITE + cpu.getThreadCount() + ChatColor.GRAY + " threads)");

        // Without the memory part the card leaves its block out.
        MemoryBenchmarkResult memory = runPart(sender, "Memory benchmark", this::runMemoryBenchmark);
        if (memory != null) {
            sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY + "Memory: " + ChatColor.WHITE
                    + format(memory.getTestSizeBytes() / BYTES_PER_MIB) + " MiB" + ChatColor.GRAY + " block | "
                    + ChatColor.WHITE + format(memory.getWriteMegabytesPerSecond() / 1024.0) + " GiB/s" + ChatColor.GRAY
                    + " write | " + ChatColor.WHITE + format(memory.getReadMegabytesPerSecond() / 1024.0) + " GiB/s"
                    + ChatColor.GRAY + " read");
        }

        // Like the CPU part, a failed disk part ends the run with nothing counted, since both
        // scores feed the host score.
        DiskBenchmarkResult disk = runPart(sender, "Disk benchmark", this::runDiskBenchmark);
        if (disk == null) {
            return;
        }
        sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY + "Disk: " + ChatColor.WHITE
                + disk.getDiskScore() + "/" + MAX_DISK_SCORE + ChatColor.GRAY + " (" + disk.getDiskTier() + ") | "
                + ChatColor.WHITE + format(disk.getWriteMegabytesPerSecond()) + " MiB/s" + ChatColor.GRAY + " write | "
                + ChatColor.WHITE + format(disk.getReadMegabytesPerSecond()) + " MiB/s" + ChatColor.GRAY + " read | "
                + ChatColor.WHITE + format(disk.getRandomReadIops()) + ChatColor.GRAY + "/" + ChatColor.WHITE
                + format(disk.getRandomWriteIops()) + ChatColor.GRAY + " IOPS read/write (4 KiB) | " + ChatColor.WHITE
                + format(disk.getRandomAverageLatencyMillis()) + " ms" + ChatColor.GRAY + " avg latency");

        // Example: CPU 400 and disk 200 make 600 of 1200, which scales to 500 and the tier
        // "Midrange Host".
        int hostScore = calculateHostScore(cpu.getCpuScore(), disk.getDiskScore());
        String hostTier = getTier(hostScore, MAX_HOST_SCORE) + " Host";
        sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY + "Host score: " + ChatColor.WHITE
                + hostScore + "/" + MAX_HOST_SCORE + ChatColor.GRAY + " (" + ChatColor.WHITE + hostTier
                + ChatColor.GRAY + ")");
        // Counted here, before the card is rendered, so a card that fails to render still leaves
        // the run counted.
        totalBenchmarksRun.incrementAndGet();

        // buildSnapshot runs inside the step, so a failure while collecting system details is also
        // reported as a result card failure; memory may be null here.
        File card = runPart(sender, "Result card", () -> new HostResultImageRenderer().renderHostResultCard(plugin,
                buildSnapshot(preset, hostScore, hostTier, cpu, memory, disk)));
        if (card != null) {
            sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY + "Result card: " + ChatColor.WHITE
                    + card.getPath());
        }
    }

    /**
     * Runs one part; a failure is told to the sender in red and logged with its cause, and gives
     * null.
     */
    private <T> T runPart(CommandSender sender, String part, Callable<T> step) {
        try {
            return step.call();
        } catch (Throwable t) {
            // Catching Throwable also covers Errors, such as an OutOfMemoryError when the 128 MiB
            // heap block cannot be allocated, so only that part fails.
            plugin.getLogger().log(Level.SEVERE, part + " failed", t);
            sender.sendMessage(ChatColor.RED + "[HB] " + ChatColor.GRAY + part + " failed: " + t.getMessage()
                    + ". See console for details.");
            return null;
        }
    }

    private CpuBenchmarkResult runCpuBenchmark(BenchmarkPreset preset) throws Exception {
        long durationMs = preset.getCpuDurationMs();

        long singleStart = System.nanoTime();
        // The single-thread pass runs on the calling thread. Elapsed time is measured around the
        // whole call, so it includes the last batch that crosses the deadline.
        long singleOperations = runCpuWorkload(durationMs);
        double singleSeconds = (System.nanoTime() - singleStart) / 1_000_000_000.0;

        // One task per processor the JVM reports, each running the same timed workload.
        int threads = Runtime.getRuntime().availableProcessors();
        ExecutorService pool = Executors.newFixedThreadPool(threads);
        long multiOperations = 0L;
        long multiStart = System.nanoTime();
        try {
            // invokeAll blocks until every task has finished. The same Callable is submitted once
            // per thread, which works because it holds nothing but the duration.
            List<Future<Long>> parts = pool.invokeAll(
                    Collections.nCopies(threads, (Callable<Long>) () -> runCpuWorkload(durationMs)));
            for (Future<Long> part : parts) {
                // get rethrows a task's failure wrapped in an ExecutionException, which ends the
                // CPU part through runPart.
                multiOperations += part.get();
            }
        } finally {
            // shutdownNow stops the pool here, also when invokeAll was interrupted, so its threads
            // do not outlive the run.
            pool.shutdownNow();
        }
        double multiSeconds = (System.nanoTime() - multiStart) / 1_000_000_000.0;

        // Example: 1.5 billion operations in 3.0 s give 500 million ops/s, half the single-thread
        // baseline.
        double singleOpsPerSecond = singleOperations / singleSeconds;
        double multiOpsPerSecond = multiOperations / multiSeconds;
        int cpuScore = calculateCpuScore(singleOpsPerSecond, multiOpsPerSecond);

        return new CpuBenchmarkResult(Instant.now(), singleOperations, singleSeconds, singleOpsPerSecond,
                multiOperations, multiSeconds, multiOpsPerSecond, threads, cpuScore, getTier(cpuScore, MAX_CPU_SCORE));
    }

    /**
     * The fixed arithmetic workload (xorshift steps), run in batches until the time is up.
     *
     * @return operations done
     */
    private static long runCpuWorkload(long durationMs) {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(durationMs);
        long operations = 0L;
        // A fixed seed, so every thread and every run performs the same arithmetic sequence.
        long x = 0x9E3779B97F4A7C15L;
        while (System.nanoTime() < deadline) {
            // The clock is read only between batches, so a call can run up to one batch past the
            // deadline; operations are counted in full batches.
            for (int i = 0; i < CPU_BATCH_OPERATIONS; i++) {
                x ^= x << 13;
                x ^= x >>> 7;
                x ^= x << 17;
                x += i;
            }
            operations += CPU_BATCH_OPERATIONS;
        }
        resultSink = x;
        return operations;
    }

    private MemoryBenchmarkResult runMemoryBenchmark() {
        // 128 MiB divided by 8 bytes is 16,777,216 longs, held only for this method; on a small
        // heap the allocation can fail and is then reported by runPart.
        long[] block = new long[MEMORY_BLOCK_BYTES / Long.BYTES];

        long writeStart = System.nanoTime();
        for (int pass = 0; pass < MEMORY_PASSES; pass++) {
            for (int i = 0; i < block.length; i++) {
                // The value depends on the pass, so each pass writes different data into the
                // array.
                block[i] = i + pass;
            }
        }
        double writeSeconds = (System.nanoTime() - writeStart) / 1_000_000_000.0;

        long sum = 0L;
        long readStart = System.nanoTime();
        for (int pass = 0; pass < MEMORY_PASSES; pass++) {
            // Reads every element once per pass, the same 512 MiB that the write phase touched.
            for (long value : block) {
                sum += value;
            }
        }
        double readSeconds = (System.nanoTime() - readStart) / 1_000_000_000.0;
        resultSink = sum;

        // MiB moved per phase: 128 MiB times 4 passes is 512. Divided by a phase's seconds this
        // gives MiB/s; for example, 512 over 0.25 s is 2048 MiB/s, printed as 2.00 GiB/s.
        double mebibytes = (double) MEMORY_BLOCK_BYTES * MEMORY_PASSES / BYTES_PER_MIB;
        return new MemoryBenchmarkResult(Instant.now(), MEMORY_BLOCK_BYTES, writeSeconds, mebibytes / writeSeconds,
                readSeconds, mebibytes / readSeconds);
    }

    /**
     * Writes the test file in the data folder and forces it to disk, reads it back, then does
     * random 4 KiB reads and writes in it. The file is deleted afterwards, also on failure.
     */
    private DiskBenchmarkResult runDiskBenchmark() throws IOException {
        File folder = plugin.getDataFolder();
        // isDirectory is checked first because mkdirs also returns false for a folder that already
        // exists; only a folder that is still missing is treated as a failure.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Could not create data folder: " + folder);
        }
        Path testFile = new File(folder, DISK_TEST_FILE_NAME).toPath();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        // TRUNCATE_EXISTING drops any file left from an earlier run, so the size starts at zero;
        // READ and WRITE let one channel serve all three phases.
        try (FileChannel channel = FileChannel.open(testFile, StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            byte[] data = new byte[DISK_BUFFER_BYTES];
            // Random content in a 1 MiB array, copied into the same direct buffer for every write.
            random.nextBytes(data);
            // A direct buffer can be handed to the channel without an extra copy from the heap.
            ByteBuffer buffer = ByteBuffer.allocateDirect(DISK_BUFFER_BYTES);

            long bytesWritten = 0L;
            long writeStart = System.nanoTime();
            while (bytesWritten < DISK_TEST_SIZE_BYTES) {
                buffer.clear();
                // clear and flip reset position and limit, so each round writes the whole 1 MiB
                // again.
                buffer.put(data).flip();
                // write may accept only part of the buffer, so it is repeated until the buffer is
                // empty; bytesWritten counts what was actually accepted.
                while (buffer.hasRemaining()) {
                    bytesWritten += channel.write(buffer);
                }
            }
            // force(true) flushes content and metadata before the clock stops, so the write time
            // includes getting the data to the storage device.
            channel.force(true);
            double writeSeconds = (System.nanoTime() - writeStart) / 1_000_000_000.0;

            long bytesRead = 0L;
            long readStart = System.nanoTime();
            // Rewinds to the start; reading continues until as many bytes have come back as were
            // written.
            channel.position(0L);
            while (bytesRead < bytesWritten) {
                buffer.clear();
                int read = channel.read(buffer);
                // A negative count means the file ended before the expected length; without this
                // check the loop would never end.
                if (read < 0) {
                    throw new EOFException("Disk test file ended after " + bytesRead + " bytes");
                }
                bytesRead += read;
            }
            double readSeconds = (System.nanoTime() - readStart) / 1_000_000_000.0;

            ByteBuffer block = ByteBuffer.allocateDirect(DISK_RANDOM_BLOCK_BYTES);
            // 256 MiB divided by 4 KiB is 65,536 blocks. Each random offset is a block number
            // times 4096, so every access is block-aligned and inside the file.
            long blocks = bytesWritten / DISK_RANDOM_BLOCK_BYTES;
            long randomReadNanos = 0L;
            long randomWriteNanos = 0L;
            for (int i = 0; i < DISK_RANDOM_OPERATIONS; i++) {
                block.clear();
                long start = System.nanoTime();
                channel.read(block, random.nextLong(blocks) * DISK_RANDOM_BLOCK_BYTES);
                randomReadNanos += System.nanoTime() - start;

                // flip turns the bytes just read into the content of the write, which goes to a
                // second randomly chosen block.
                block.flip();
                start = System.nanoTime();
                channel.write(block, random.nextLong(blocks) * DISK_RANDOM_BLOCK_BYTES);
                randomWriteNanos += System.nanoTime() - start;
            }
            long syncStart = System.nanoTime();
            // force(false) syncs content only. Its time is added to the write total, so write IOPS
            // include getting the random writes to the device.
            channel.force(false);
            randomWriteNanos += System.nanoTime() - syncStart;

            double writeMegabytesPerSecond = bytesWritten / BYTES_PER_MIB / writeSeconds;
            double readMegabytesPerSecond = bytesRead / BYTES_PER_MIB / readSeconds;
            // Example: 2000 reads taking 0.2 s in total give 10,000 IOPS. Only the time around
            // each call counts, not the rest of the loop.
            double randomReadIops = DISK_RANDOM_OPERATIONS / (randomReadNanos / 1_000_000_000.0);
            double randomWriteIops = DISK_RANDOM_OPERATIONS / (randomWriteNanos / 1_000_000_000.0);
            // Mean time per operation over both kinds: total nanoseconds converted to ms and
            // divided by 4000 operations.
            double averageLatencyMillis = (randomReadNanos + randomWriteNanos) / 1_000_000.0
                    / (2.0 * DISK_RANDOM_OPERATIONS);
            // IOPS enter the score as the mean of the read and write rates.
            int diskScore = calculateDiskScore(writeMegabytesPerSecond, readMegabytesPerSecond,
                    (randomReadIops + randomWriteIops) / 2.0);

            return new DiskBenchmarkResult(Instant.now(), DISK_TEST_SIZE_BYTES, bytesWritten, writeSeconds,
                    writeMegabytesPerSecond, bytesRead, readSeconds, readMegabytesPerSecond, DISK_RANDOM_OPERATIONS,
                    DISK_RANDOM_OPERATIONS, randomReadIops, randomWriteIops, averageLatencyMillis, diskScore,
                    getTier(diskScore, MAX_DISK_SCORE));
        } finally {
            // try-with-resources closes the channel before this finally runs, so the file is no
            // longer open when it is deleted.
            Files.deleteIfExists(testFile);
        }
    }

    private HostResultSnapshot buildSnapshot(BenchmarkPreset preset, int hostScore, String hostTier,
                                             CpuBenchmarkResult cpu, MemoryBenchmarkResult memory,
                                             DiskBenchmarkResult disk) {
        CpuInfo cpuInfo = CpuInfoDetector.getCpuInfo();
        // Disk details are looked up for the data folder, where the test file was written; a null
        // result passes a null model to the card.
        DiskInfo diskInfo = DiskInfoDetector.getPrimaryDiskInfo(plugin.getDataFolder());
        // memory is null after a failed memory part; the flag and the zero values let the card
        // leave that block out.
        boolean hasMemory = memory != null;

        return new HostResultSnapshot(
                preset.getDisplayName(),
                hostScore,
                hostTier,
                cpu.getCpuScore(),
                cpu.getCpuTier(),
                cpu.getSingleThreadOpsPerSecond() / 1_000_000.0,
                cpu.getMultiThreadOpsPerSecond() / 1_000_000.0,
                cpu.getThreadCount(),
                cpuInfo.getName(),
                cpuInfo.getPhysicalCores(),
                cpuInfo.getLogicalCores(),
                cpuInfo.getFrequencyGHz() != null ? cpuInfo.getFrequencyGHz() : 0.0,
                disk.getDiskScore(),
                disk.getDiskTier(),
                disk.getWriteMegabytesPerSecond(),
                disk.getReadMegabytesPerSecond(),
                diskInfo != null ? diskInfo.getModel() : null,
                hasMemory,
                hasMemory ? memory.getTestSizeBytes() / BYTES_PER_MIB : 0.0,
                hasMemory ? memory.getWriteMegabytesPerSecond() / 1024.0 : 0.0,
                hasMemory ? memory.getReadMegabytesPerSecond() / 1024.0 : 0.0,
                System.getProperty("os.name"),
                System.getProperty("os.version"),
                System.getProperty("os.arch"),
                System.getProperty("java.version"),
                System.getProperty("java.vendor"),
                Bukkit.getOnlinePlayers().size(),
                Bukkit.getMaxPlayers(),
                formatTps(),
                formatMspt()
        );
    }

    // Paper's TPS and MSPT; other servers lack these methods.
    private static String formatTps() {
        try {
            // First value of the TPS array with one decimal, in the US locale so the decimal point
            // is a dot whatever the host's locale.
            return String.format(Locale.US, "%.1f", Bukkit.getTPS()[0]);
        } catch (NoSuchMethodError e) {
            return "n/a";
        }
    }

    private static String formatMspt() {
        try {
            return String.format(Locale.US, "%.2f", Bukkit.getAverageTickTime());
        } catch (NoSuchMethodError e) {
            return "n/a";
        }
    }

    // -------------------------------------------------------------------------
    // World benchmark report
    // -------------------------------------------------------------------------

    private void reportMinecraftResult(CommandSender sender, MinecraftBenchmarkResult result) {
        sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY + "Minecraft benchmark finished in world "
                + ChatColor.WHITE + result.getWorldName() + ChatColor.GRAY + ": " + ChatColor.WHITE
                + result.getChunksTested() + ChatColor.GRAY + " chunks in " + ChatColor.WHITE
                + format(result.getTotalSeconds()) + " s");
        sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY + "Per chunk: avg " + ChatColor.WHITE
                + format(result.getAvgMsPerChunk()) + " ms" + ChatColor.GRAY + ", min " + ChatColor.WHITE
                + format(result.getMinMsPerChunk()) + " ms" + ChatColor.GRAY + ", max " + ChatColor.WHITE
                + format(result.getMaxMsPerChunk()) + " ms" + ChatColor.GRAY + " | " + ChatColor.WHITE
                + format(result.getChunksPerSecond()) + ChatColor.GRAY + " chunks/s");
        sender.sendMessage(ChatColor.YELLOW + "[HB] " + ChatColor.GRAY + "Minecraft score: " + ChatColor.WHITE
                + result.getMcScore() + "/1000" + ChatColor.GRAY + " (" + ChatColor.WHITE + result.getMcTier()
                + ChatColor.GRAY + ")");
    }

    // -------------------------------------------------------------------------
    // Scoring helpers
    // -------------------------------------------------------------------------

    static int calculateCpuScore(double singleOpsPerSecond, double multiOpsPerSecond) {
        // The factors are averaged before clamping, so a strong side can make up for a weak one:
        // 2.0e9 single (factor 2.0) and 4.0e9 multi (factor 0.5) average 1.25, which is clamped to
        // 1.0 and gives 800.
        return scaleScore((singleOpsPerSecond / BASE_CPU_SINGLE_OPS_PER_SECOND
                + multiOpsPerSecond / BASE_CPU_MULTI_OPS_PER_SECOND) / 2.0, MAX_CPU_SCORE);
    }

    static int calculateDiskScore(double writeMegabytesPerSecond, double readMegabytesPerSecond, double iops) {
        // Three factors are averaged: 1000 MiB/s write, 1500 MiB/s read and 50,000 IOPS are each
        // 0.5 of their baseline, giving 200 of 400.
        return scaleScore((writeMegabytesPerSecond / BASE_DISK_WRITE_MB_PER_SECOND
                + readMegabytesPerSecond / BASE_DISK_READ_MB_PER_SECOND
                + iops / BASE_DISK_IOPS) / 3.0, MAX_DISK_SCORE);
    }

    static int calculateHostScore(int cpuScore, int diskScore) {
        // Both inputs are already clamped, so their sum's fraction of 1200 stays within 0 to 1.
        return scaleScore((cpuScore + diskScore) / (double) (MAX_CPU_SCORE + MAX_DISK_SCORE), MAX_HOST_SCORE);
    }

    /**
     * Scales a factor against the baseline (1.0 = baseline) to a score clamped to [0, maxScore].
     * Zero, negative or undefined factors score 0.
     */
    private static int scaleScore(double factor, int maxScore) {
        // Written as !(factor > 0.0) so that NaN, for which every comparison is false, also scores
        // 0; a rate of 0 over 0 seconds produces NaN.
        if (!(factor > 0.0)) {
            return 0;
        }
        // Rounds to the nearest point: a factor of 0.1234 times 800 is 98.72, which gives 99.
        return (int) Math.round(Math.min(factor, 1.0) * maxScore);
    }

    /**
     * Same bands as the Minecraft tiers, relative to the maximum score: below 25 %, 50 %, 80 % and
     * 95 %, then the top tier.
     */
    static String getTier(int score, int maxScore) {
        // Each band includes its lower edge: 200 of 800 is exactly 0.25 and is therefore Entry,
        // not Potato.
        double ratio = score / (double) maxScore;
        if (ratio < 0.25) {
            return "Potato";
        } else if (ratio < 0.5) {
            return "Entry";
        } else if (ratio < 0.8) {
            return "Midrange";
        } else if (ratio < 0.95) {
            return "High-End";
        } else {
            return "Overkill";
        }
    }

    private static String format(double value) {
        // The US locale keeps a dot as the decimal separator in chat whatever the server's default
        // locale is.
        return String.format(Locale.US, "%.2f", value);
    }
}
