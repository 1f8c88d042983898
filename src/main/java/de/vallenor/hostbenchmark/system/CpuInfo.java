/*
 * Immutable description of one host CPU as filled in by CpuInfoDetector: a display name, physical
 * and logical core counts, and a clock frequency in gigahertz.
 */
package de.vallenor.hostbenchmark.system;

public final class CpuInfo {
    private final String name;
    private final int physicalCores;
    private final int logicalCores;
    /**
     * Null when no frequency could be detected, hence the boxed type.
     */
    private final Double frequencyGHz;

    public CpuInfo(String name, int physicalCores, int logicalCores, Double frequencyGHz) {
        this.name = name;
        this.physicalCores = physicalCores;
        this.logicalCores = logicalCores;
        this.frequencyGHz = frequencyGHz;
    }

    public String getName() {
        return name;
    }

    public int getPhysicalCores() {
        return physicalCores;
    }

    public int getLogicalCores() {
        return logicalCores;
    }

    public Double getFrequencyGHz() {
        return frequencyGHz;
    }
}
