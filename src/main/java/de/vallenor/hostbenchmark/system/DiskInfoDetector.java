/*
 * Finds the largest disk reported by the OSHI hardware layer and caches it for later calls until
 * clearCache. The detectionAttempted flag lets a null result, from no disks or any failure, be
 * cached too, so detection runs at most once between clears.
 */
package de.vallenor.hostbenchmark.system;

import oshi.SystemInfo;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HardwareAbstractionLayer;

import java.io.File;
import java.util.List;

public final class DiskInfoDetector {
    private static final Object CACHE_LOCK = new Object();

    private static volatile DiskInfo cached;
    private static volatile boolean detectionAttempted;

    private DiskInfoDetector() {
        throw new UnsupportedOperationException("Utility class");
    }

    public static DiskInfo getPrimaryDiskInfo(File dataFolder) {
        // The flag is read first: cached is written before it, so a set flag means cached is final.
        if (detectionAttempted) {
            return cached;
        }

        synchronized (CACHE_LOCK) {
            // Re-checked under the lock so threads that waited here reuse the first thread's
            // result instead of detecting again.
            if (cached != null || detectionAttempted) {
                return cached;
            }

            DiskInfo detected = detectPrimaryDiskInfo(dataFolder);
            cached = detected;
            detectionAttempted = true;
            return detected;
        }
    }

    public static void clearCache() {
        synchronized (CACHE_LOCK) {
            cached = null;
            detectionAttempted = false;
        }
    }

    /**
     * Any Throwable from OSHI becomes null, which getPrimaryDiskInfo caches like a real result.
     */
    private static DiskInfo detectPrimaryDiskInfo(File dataFolder) {
        try {
            SystemInfo systemInfo = new SystemInfo();
            HardwareAbstractionLayer hardware = systemInfo.getHardware();
            List<HWDiskStore> disks = hardware.getDiskStores();
            HWDiskStore best = findLargestDisk(disks);
            if (best == null) {
                return null;
            }

            String name = normalize(best.getName(), "Unknown Disk");
            String model = normalize(best.getModel(), "Unknown Model");
            // Clamped so a negative size from OSHI is stored as 0.
            long size = Math.max(0L, best.getSize());

            return new DiskInfo(name, model, size);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Null entries are skipped; on equal sizes the earlier disk wins because the comparison is
     * strict.
     */
    private static HWDiskStore findLargestDisk(List<HWDiskStore> disks) {
        if (disks == null || disks.isEmpty()) {
            return null;
        }

        HWDiskStore best = null;
        for (HWDiskStore disk : disks) {
            if (disk == null) {
                continue;
            }
            if (best == null || disk.getSize() > best.getSize()) {
                best = disk;
            }
        }

        return best;
    }

    private static String normalize(String value, String fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }

        return value.trim();
    }
}
