/*
 * Carries the results of one disk benchmark run as final fields: a test size; a sequential write
 * pass and a sequential read pass, each with a byte count, duration and throughput; a
 * random-access pass with operation counts, IOPS and average latency; and a score, tier label and
 * timestamp. Everything is set once by the constructor and only read afterwards through getters,
 * and no value is validated or derived here.
 */
package de.vallenor.hostbenchmark.benchmark;

import java.time.Instant;

public class DiskBenchmarkResult {

    private final Instant timestamp;

    /**
     * Kept apart from bytesWritten and bytesRead, so a pass that moved fewer bytes than planned
     * can still be told apart from the requested size.
     */
    private final long testSizeBytes;

    private final long bytesWritten;
    private final double writeDurationSeconds;
    /**
     * Throughput is passed in ready-made, and which megabyte size it uses is up to the caller,
     * since no conversion happens here.
     */
    private final double writeMegabytesPerSecond;

    private final long bytesRead;
    private final double readDurationSeconds;
    private final double readMegabytesPerSecond;

    /**
     * The random-pass counts are int while the sequential byte counts are long, so each count is
     * bounded by Integer.MAX_VALUE.
     */
    private final int randomReadOperations;
    private final int randomWriteOperations;
    /**
     * Rates are stored independently of the counts; for example, 500 reads taking 0.25 seconds
     * would correspond to 2,000 IOPS, but the class does not check that relation.
     */
    private final double randomReadIops;
    private final double randomWriteIops;
    private final double randomAverageLatencyMillis;

    private final int diskScore;
    private final String diskTier;

    public DiskBenchmarkResult(Instant timestamp,
                               long testSizeBytes,
                               long bytesWritten,
                               double writeDurationSeconds,
                               double writeMegabytesPerSecond,
                               long bytesRead,
                               double readDurationSeconds,
                               double readMegabytesPerSecond,
                               int randomReadOperations,
                               int randomWriteOperations,
                               double randomReadIops,
                               double randomWriteIops,
                               double randomAverageLatencyMillis,
                               int diskScore,
                               String diskTier) {
        this.timestamp = timestamp;
        this.testSizeBytes = testSizeBytes;
        this.bytesWritten = bytesWritten;
        this.writeDurationSeconds = writeDurationSeconds;
        this.writeMegabytesPerSecond = writeMegabytesPerSecond;
        this.bytesRead = bytesRead;
        this.readDurationSeconds = readDurationSeconds;
        this.readMegabytesPerSecond = readMegabytesPerSecond;
        this.randomReadOperations = randomReadOperations;
        this.randomWriteOperations = randomWriteOperations;
        this.randomReadIops = randomReadIops;
        this.randomWriteIops = randomWriteIops;
        this.randomAverageLatencyMillis = randomAverageLatencyMillis;
        this.diskScore = diskScore;
        this.diskTier = diskTier;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public long getTestSizeBytes() {
        return testSizeBytes;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public double getWriteDurationSeconds() {
        return writeDurationSeconds;
    }

    public double getWriteMegabytesPerSecond() {
        return writeMegabytesPerSecond;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public double getReadDurationSeconds() {
        return readDurationSeconds;
    }

    public double getReadMegabytesPerSecond() {
        return readMegabytesPerSecond;
    }

    public int getRandomReadOperations() {
        return randomReadOperations;
    }

    public int getRandomWriteOperations() {
        return randomWriteOperations;
    }

    public double getRandomReadIops() {
        return randomReadIops;
    }

    public double getRandomWriteIops() {
        return randomWriteIops;
    }

    public double getRandomAverageLatencyMillis() {
        return randomAverageLatencyMillis;
    }

    public int getDiskScore() {
        return diskScore;
    }

    public String getDiskTier() {
        return diskTier;
    }
}
