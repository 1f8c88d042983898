/*
 * Immutable record of one disk: device name, model and capacity in bytes, as filled in by
 * DiskInfoDetector.
 */
package de.vallenor.hostbenchmark.system;

public final class DiskInfo {
    private final String name;
    private final String model;
    private final long sizeBytes;

    public DiskInfo(String name, String model, long sizeBytes) {
        this.name = name;
        this.model = model;
        this.sizeBytes = sizeBytes;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
