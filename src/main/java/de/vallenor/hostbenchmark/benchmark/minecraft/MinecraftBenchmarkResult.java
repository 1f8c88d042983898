/*
 * Holds the outcome of one chunk benchmark in a named world: how many chunks were tested, the
 * total time, the per-chunk minimum, average and maximum in milliseconds, chunks per second, and a
 * score with a tier label. The class is final and every field is set once by the constructor, so
 * instances never change after creation.
 */
package de.vallenor.hostbenchmark.benchmark.minecraft;

import java.time.Instant;

public final class MinecraftBenchmarkResult {

    private final Instant timestamp;
    private final String worldName;

    private final int chunksTested;

    private final double totalSeconds;
    /**
     * Derived values are passed in, not computed; 100 chunks in 2.5 seconds would give a 25 ms
     * average and 40 chunks per second, which nothing here verifies.
     */
    private final double avgMsPerChunk;
    private final double minMsPerChunk;
    private final double maxMsPerChunk;
    private final double chunksPerSecond;

    private final int mcScore;
    private final String mcTier;

    public MinecraftBenchmarkResult(
            Instant timestamp,
            String worldName,
            int chunksTested,
            double totalSeconds,
            double avgMsPerChunk,
            double minMsPerChunk,
            double maxMsPerChunk,
            double chunksPerSecond,
            int mcScore,
            String mcTier
    ) {
        this.timestamp = timestamp;
        this.worldName = worldName;
        this.chunksTested = chunksTested;
        this.totalSeconds = totalSeconds;
        this.avgMsPerChunk = avgMsPerChunk;
        this.minMsPerChunk = minMsPerChunk;
        this.maxMsPerChunk = maxMsPerChunk;
        this.chunksPerSecond = chunksPerSecond;
        this.mcScore = mcScore;
        this.mcTier = mcTier;
    }

    public Instant getTimestamp() { return timestamp; }
    public String getWorldName() { return worldName; }
    public int getChunksTested() { return chunksTested; }

    public double getTotalSeconds() { return totalSeconds; }
    public double getAvgMsPerChunk() { return avgMsPerChunk; }
    public double getMinMsPerChunk() { return minMsPerChunk; }
    public double getMaxMsPerChunk() { return maxMsPerChunk; }
    public double getChunksPerSecond() { return chunksPerSecond; }

    public int getMcScore() { return mcScore; }
    public String getMcTier() { return mcTier; }
}
