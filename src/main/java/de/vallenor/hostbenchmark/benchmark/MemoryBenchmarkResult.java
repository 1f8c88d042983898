/*
 * Records one memory benchmark run as immutable values: the size of the test buffer, and the
 * duration and throughput of a write pass and a read pass, stamped with a time. Unlike the CPU and
 * disk results it has no score or tier, and no value is checked or computed here.
 */
package de.vallenor.hostbenchmark.benchmark;

import java.time.Instant;

public class MemoryBenchmarkResult {

    private final Instant timestamp;

    /**
     * This single size applies to both passes, and there is no separate bytes-read or
     * bytes-written figure.
     */
    private final long testSizeBytes;

    private final double writeDurationSeconds;
    private final double writeMegabytesPerSecond;

    private final double readDurationSeconds;
    private final double readMegabytesPerSecond;

    public MemoryBenchmarkResult(Instant timestamp,
                                 long testSizeBytes,
                                 double writeDurationSeconds,
                                 double writeMegabytesPerSecond,
                                 double readDurationSeconds,
                                 double readMegabytesPerSecond) {
        this.timestamp = timestamp;
        this.testSizeBytes = testSizeBytes;
        this.writeDurationSeconds = writeDurationSeconds;
        this.writeMegabytesPerSecond = writeMegabytesPerSecond;
        this.readDurationSeconds = readDurationSeconds;
        this.readMegabytesPerSecond = readMegabytesPerSecond;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public long getTestSizeBytes() {
        return testSizeBytes;
    }

    public double getWriteDurationSeconds() {
        return writeDurationSeconds;
    }

    public double getWriteMegabytesPerSecond() {
        return writeMegabytesPerSecond;
    }

    public double getReadDurationSeconds() {
        return readDurationSeconds;
    }

    public double getReadMegabytesPerSecond() {
        return readMegabytesPerSecond;
    }
}
