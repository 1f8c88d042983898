/*
 * Carries every value the result card shows, fixed at construction: all fields are final and each
 * getter returns its field unchanged. Nothing is validated here, so nulls, zeros and negative
 * numbers are stored exactly as passed. It is left to the renderer to substitute fallbacks or omit
 * parts. The thirty-argument positional constructor is the only way to fill it, so callers must
 * keep the parameter order exactly.
 */
package de.vallenor.hostbenchmark.image;

/**
 * Simple lightweight DTO describing everything needed to render a HostBenchmark card.
 */
public final class HostResultSnapshot {

    // Core scores
    private final String presetName;

    /**
     * The renderer prints this as "N/1000"; no range is enforced here.
     */
    private final int hostScore;
    private final String hostTier;

    /**
     * Shown as "N/800" next to the tier string.
     */
    private final int cpuScore;
    private final String cpuTier;
    /**
     * Millions of operations, printed with one decimal and an "M" suffix for the single- and
     * multi-threaded runs.
     */
    private final double cpuSingleMops;
    private final double cpuMultiMops;
    /**
     * The thread count of the multi-threaded run, printed as "(Nt)".
     */
    private final int cpuThreads;

    // CPU hardware info
    private final String cpuName;
    /**
     * Values of 0 or less mean "unknown" to the renderer, which then drops the core count or
     * frequency from the CPU line.
     */
    private final int cpuPhysicalCores;
    private final int cpuLogicalCores;
    private final double cpuFrequencyGHz;

    /**
     * Shown as "N/400"; write and read throughputs are in MiB/s and printed without decimals.
     */
    private final int diskScore;
    private final String diskTier;
    private final double diskWriteMiBps;
    private final double diskReadMiBps;
    private final String diskModel;

    /**
     * Gates the whole memory block on the card. When false, the three memory values are never read
     * by the renderer.
     */
    private final boolean hasMemory;
    /**
     * The test block size in MiB; the throughputs below are in GiB/s with one decimal.
     */
    private final double memoryBlockMiB;
    private final double memoryWriteGiBps;
    private final double memoryReadGiBps;

    private final String osName;
    private final String osVersion;
    private final String osArch;
    private final String javaVersion;
    private final String javaVendor;

    /**
     * Printed as "online/max" in the footer's load line.
     */
    private final int onlinePlayers;
    private final int maxPlayers;
    /**
     * Already-formatted text that the renderer inserts verbatim, so a caller decides precision and
     * any placeholder for missing data.
     */
    private final String tpsText;
    private final String msptText;

    public HostResultSnapshot(
            String presetName,
            int hostScore,
            String hostTier,
            int cpuScore,
            String cpuTier,
            double cpuSingleMops,
            double cpuMultiMops,
            int cpuThreads,
            String cpuName,
            int cpuPhysicalCores,
            int cpuLogicalCores,
            double cpuFrequencyGHz,
            int diskScore,
            String diskTier,
            double diskWriteMiBps,
            double diskReadMiBps,
            String diskModel,
            boolean hasMemory,
            double memoryBlockMiB,
            double memoryWriteGiBps,
            double memoryReadGiBps,
            String osName,
            String osVersion,
            String osArch,
            String javaVersion,
            String javaVendor,
            int onlinePlayers,
            int maxPlayers,
            String tpsText,
            String msptText
    ) {
        // Several neighbouring parameters share a type, such as single/multi Mops, write/read
        // MiB/s, and online/max players. A swapped argument compiles silently and shows up only as
        // wrong numbers on the card.
        this.presetName = presetName;
        this.hostScore = hostScore;
        this.hostTier = hostTier;
        this.cpuScore = cpuScore;
        this.cpuTier = cpuTier;
        this.cpuSingleMops = cpuSingleMops;
        this.cpuMultiMops = cpuMultiMops;
        this.cpuThreads = cpuThreads;

        this.cpuName = cpuName;
        this.cpuPhysicalCores = cpuPhysicalCores;
        this.cpuLogicalCores = cpuLogicalCores;
        this.cpuFrequencyGHz = cpuFrequencyGHz;

        this.diskScore = diskScore;
        this.diskTier = diskTier;
        this.diskWriteMiBps = diskWriteMiBps;
        this.diskReadMiBps = diskReadMiBps;
        this.diskModel = diskModel;

        // The memory values are stored even when hasMemory is false, so callers can pass zeros for
        // them.
        this.hasMemory = hasMemory;
        this.memoryBlockMiB = memoryBlockMiB;
        this.memoryWriteGiBps = memoryWriteGiBps;
        this.memoryReadGiBps = memoryReadGiBps;

        this.osName = osName;
        this.osVersion = osVersion;
        this.osArch = osArch;
        this.javaVersion = javaVersion;
        this.javaVendor = javaVendor;

        this.onlinePlayers = onlinePlayers;
        this.maxPlayers = maxPlayers;
        this.tpsText = tpsText;
        this.msptText = msptText;
    }

    public String getPresetName() {
        return presetName;
    }

    public int getHostScore() {
        return hostScore;
    }

    public String getHostTier() {
        return hostTier;
    }

    public int getCpuScore() {
        return cpuScore;
    }

    public String getCpuTier() {
        return cpuTier;
    }

    public double getCpuSingleMops() {
        return cpuSingleMops;
    }

    public double getCpuMultiMops() {
        return cpuMultiMops;
    }

    public int getCpuThreads() {
        return cpuThreads;
    }

    public String getCpuName() {
        return cpuName;
    }

    public int getCpuPhysicalCores() {
        return cpuPhysicalCores;
    }

    public int getCpuLogicalCores() {
        return cpuLogicalCores;
    }

    public double getCpuFrequencyGHz() {
        return cpuFrequencyGHz;
    }

    public int getDiskScore() {
        return diskScore;
    }

    public String getDiskTier() {
        return diskTier;
    }

    public double getDiskWriteMiBps() {
        return diskWriteMiBps;
    }

    public double getDiskReadMiBps() {
        return diskReadMiBps;
    }

    public String getDiskModel() {
        return diskModel;
    }

    /**
     * This accessor is named without the "get" prefix, matching how the renderer calls it.
     */
    public boolean hasMemory() {
        return hasMemory;
    }

    public double getMemoryBlockMiB() {
        return memoryBlockMiB;
    }

    public double getMemoryWriteGiBps() {
        return memoryWriteGiBps;
    }

    public double getMemoryReadGiBps() {
        return memoryReadGiBps;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOsArch() {
        return osArch;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public String getJavaVendor() {
        return javaVendor;
    }

    public int getOnlinePlayers() {
        return onlinePlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public String getTpsText() {
        return tpsText;
    }

    public String getMsptText() {
        return msptText;
    }
}
