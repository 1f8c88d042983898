/*
 * Holds the measurements of one CPU benchmark run as immutable values: operation counts, durations
 * and rates for a single-threaded and a multi-threaded phase, the thread count, a score, a tier
 * label and the time it was taken. The constructor copies each argument into a final field without
 * checks, and the getters return them unchanged, so the caller decides how rates, score and tier
 * are derived.
 */
package de.vallenor.hostbenchmark.benchmark;

import java.time.Instant;

public class CpuBenchmarkResult {

    private final Instant timestamp;

    private final long singleThreadOperations;
    private final double singleThreadDurationSeconds;
    /**
     * Stored as given and not recomputed from the two fields above; for 1,000,000 operations in
     * 0.5 seconds a consistent caller passes 2,000,000, but nothing here enforces that.
     */
    private final double singleThreadOpsPerSecond;

    private final long multiThreadOperations;
    private final double multiThreadDurationSeconds;
    private final double multiThreadOpsPerSecond;

    private final int threadCount;
    /**
     * Score and tier both come in through the constructor, and this class applies no range or
     * mapping between them.
     */
    private final int cpuScore;
    private final String cpuTier;

    public CpuBenchmarkResult(Instant timestamp,
                              long singleThreadOperations,
                              double singleThreadDurationSeconds,
                              double singleThreadOpsPerSecond,
                              long multiThreadOperations,
                              double multiThreadDurationSeconds,
                              double multiThreadOpsPerSecond,
                              int threadCount,
                              int cpuScore,
                              String cpuTier) {
        this.timestamp = timestamp;
        this.singleThreadOperations = singleThreadOperations;
        this.singleThreadDurationSeconds = singleThreadDurationSeconds;
        this.singleThreadOpsPerSecond = singleThreadOpsPerSecond;
        this.multiThreadOperations = multiThreadOperations;
        this.multiThreadDurationSeconds = multiThreadDurationSeconds;
        this.multiThreadOpsPerSecond = multiThreadOpsPerSecond;
        this.threadCount = threadCount;
        this.cpuScore = cpuScore;
        this.cpuTier = cpuTier;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public long getSingleThreadOperations() {
        return singleThreadOperations;
    }

    public double getSingleThreadDurationSeconds() {
        return singleThreadDurationSeconds;
    }

    public double getSingleThreadOpsPerSecond() {
        return singleThreadOpsPerSecond;
    }

    public long getMultiThreadOperations() {
        return multiThreadOperations;
    }

    public double getMultiThreadDurationSeconds() {
        return multiThreadDurationSeconds;
    }

    public double getMultiThreadOpsPerSecond() {
        return multiThreadOpsPerSecond;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getCpuScore() {
        return cpuScore;
    }

    public String getCpuTier() {
        return cpuTier;
    }
}
