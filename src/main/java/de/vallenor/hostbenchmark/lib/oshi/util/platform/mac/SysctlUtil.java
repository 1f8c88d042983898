/*
 * Reads macOS kernel values by name through the native sysctlbyname call via JNA, with one
 * overload per result type: int, long, string, a JNA Structure or raw native memory. Each overload
 * fills a buffer, returns the caller's default (or false or null) when the call reports non-zero,
 * and logs the name with the native error code. Native buffers and size holders are released by
 * try-with-resources, except the Memory returned by the name-only overload, which the caller must
 * close.
 */
package de.vallenor.hostbenchmark.lib.oshi.util.platform.mac;

import static oshi.jna.platform.mac.SystemB.INSTANCE;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Structure;
import com.sun.jna.platform.mac.SystemB;
import com.sun.jna.platform.unix.LibCAPI.size_t;

import oshi.annotation.concurrent.ThreadSafe;
import oshi.jna.ByRef.CloseableSizeTByReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sysctl access utility functions.
 */
@ThreadSafe
public final class SysctlUtil {
    private static final Logger LOG = LoggerFactory.getLogger(SysctlUtil.class);
    private static final String SYSCTL_FAIL = "Failed sysctl call: {}, Error code: {}";

    private SysctlUtil() {
    }

    public static int sysctl(String name, int def) {
        return sysctl(name, def, true);
    }

    /**
     * The size holder starts at the int width, so the kernel writes at most that many bytes into
     * p; false for logWarning keeps failures silent, while the two-argument form always warns.
     */
    public static int sysctl(String name, int def, boolean logWarning) {
        int intSize = SystemB.INT_SIZE;
        try (Memory p = new Memory(intSize);
                CloseableSizeTByReference size = new CloseableSizeTByReference(intSize)) {
            if (0 != INSTANCE.sysctlbyname(name, p, size, null, size_t.ZERO)) {
                if (logWarning) {
                    LOG.warn(SYSCTL_FAIL, name, Native.getLastError());
                }
                return def;
            }
            return p.getInt(0);
        }
    }

    /**
     * Same pattern as the int form with a 64-bit buffer read by getLong; this overload has no
     * switch and warns on every failure.
     */
    public static long sysctl(String name, long def) {
        int uint64Size = SystemB.UINT64_SIZE;
        try (Memory p = new Memory(uint64Size);
                CloseableSizeTByReference size = new CloseableSizeTByReference(uint64Size)) {
            if (0 != INSTANCE.sysctlbyname(name, p, size, null, size_t.ZERO)) {
                LOG.warn(SYSCTL_FAIL, name, Native.getLastError());
                return def;
            }
            return p.getLong(0);
        }
    }

    public static String sysctl(String name, String def) {
        return sysctl(name, def, true);
    }

    public static String sysctl(String name, String def, boolean logWarning) {
        try (CloseableSizeTByReference size = new CloseableSizeTByReference()) {
            // First call only queries the required buffer size
            if (0 != INSTANCE.sysctlbyname(name, null, size, null, size_t.ZERO)) {
                if (logWarning) {
                    LOG.warn(SYSCTL_FAIL, name, Native.getLastError());
                }
                return def;
            }
            // The second call writes into a buffer one byte longer than the size the first call
            // reported, and getString reads up to the first NUL.
            try (Memory p = new Memory(size.longValue() + 1)) {
                if (0 != INSTANCE.sysctlbyname(name, p, size, null, size_t.ZERO)) {
                    if (logWarning) {
                        LOG.warn(SYSCTL_FAIL, name, Native.getLastError());
                    }
                    return def;
                }
                return p.getString(0);
            }
        }
    }

    /**
     * The struct's own native memory is the target buffer; read() runs only after a successful
     * call and copies those bytes into the Java fields, so on false the fields are not refreshed.
     */
    public static boolean sysctl(String name, Structure struct) {
        try (CloseableSizeTByReference size = new CloseableSizeTByReference(struct.size())) {
            if (0 != INSTANCE.sysctlbyname(name, struct.getPointer(), size, null, size_t.ZERO)) {
                LOG.warn(SYSCTL_FAIL, name, Native.getLastError());
                return false;
            }
        }
        struct.read();
        return true;
    }

    /**
     * On success the caller owns the returned Memory and must close it; if the second call fails,
     * the buffer is closed here before null is returned.
     */
    public static Memory sysctl(String name) {
        try (CloseableSizeTByReference size = new CloseableSizeTByReference()) {
            if (0 != INSTANCE.sysctlbyname(name, null, size, null, size_t.ZERO)) {
                LOG.warn(SYSCTL_FAIL, name, Native.getLastError());
                return null;
            }
            Memory p = new Memory(size.longValue());
            if (0 != INSTANCE.sysctlbyname(name, p, size, null, size_t.ZERO)) {
                LOG.warn(SYSCTL_FAIL, name, Native.getLastError());
                p.close();
                return null;
            }
            return p;
        }
    }
}
