/*
 * Detects the host CPU once and caches the result for all later callers until clearCache is
 * called. detect picks a platform by the os.name property and asks three helpers for the name,
 * frequency and physical core count: Linux helpers parse /proc/cpuinfo, Windows helpers try
 * PowerShell CIM queries, reg query, wmic and an environment variable in turn, and macOS helpers
 * run the sysctl command. External commands go through readCommandOutput, and the line pickers and
 * lenient number parsers below filter what they print. Missing or implausible values are replaced
 * by fallbacks, so detect returns a CpuInfo even when every probe fails.
 */
package de.vallenor.hostbenchmark.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CpuInfoDetector {
    /**
     * Upper bound for each external command; a probe that runs longer is killed and treated as
     * giving no output.
     */
    private static final long COMMAND_TIMEOUT_MS = 3000L;
    /**
     * Optional sign, digits, then an optional fraction after a dot or a comma, e.g. it finds
     * "2400.000" in "cpu MHz : 2400.000".
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[-+]?\\d+(?:[\\.,]\\d+)?");
    private static final Object CACHE_LOCK = new Object();

    /**
     * Null until the first detection; detect never yields null, so once set it stays until
     * clearCache.
     */
    private static volatile CpuInfo cached;

    private CpuInfoDetector() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Double-checked locking: the volatile read serves the common path without locking, and the
     * re-check inside the lock keeps two racing threads from both running the slow detection.
     */
    public static CpuInfo getCpuInfo() {
        CpuInfo local = cached;
        if (local != null) {
            return local;
        }

        synchronized (CACHE_LOCK) {
            if (cached == null) {
                cached = detect();
            }
            return cached;
        }
    }

    public static void clearCache() {
        synchronized (CACHE_LOCK) {
            cached = null;
        }
    }

    private static CpuInfo detect() {
        String osName = System.getProperty("os.name", "unknown").toLowerCase(Locale.ROOT);

        // Taken from the JVM rather than the OS probes and kept at least 1, so it is always a
        // usable upper bound for the physical count.
        int logicalCores = Math.max(1, Runtime.getRuntime().availableProcessors());
        String cpuName = null;
        Double frequencyGHz = null;
        Integer physicalCoreCount = null;

        try {
            if (osName.contains("linux")) {
                cpuName = detectLinuxCpuName();
                frequencyGHz = detectLinuxFrequencyGHz();
                physicalCoreCount = detectLinuxPhysicalCores();
            } else if (osName.contains("windows")) {
                cpuName = detectWindowsCpuName();
                frequencyGHz = detectWindowsFrequencyGHz();
                physicalCoreCount = detectWindowsPhysicalCores();
            } else if (osName.contains("mac") || osName.contains("darwin")) {
                cpuName = detectMacCpuName();
                frequencyGHz = detectMacFrequencyGHz();
                physicalCoreCount = detectMacPhysicalCores();
            }
        } catch (Throwable ignored) {
            cpuName = null;
            frequencyGHz = null;
            physicalCoreCount = null;
        }

        if (!isUsefulCpuName(cpuName)) {
            cpuName = "Unknown CPU";
        }

        int physicalCores = normalizePhysicalCores(physicalCoreCount, logicalCores);
        return new CpuInfo(cpuName.trim(), physicalCores, logicalCores, frequencyGHz);
    }

    private static int normalizePhysicalCores(Integer detectedPhysicalCores, int logicalCores) {
        // A detected count is kept only when it is positive and no more than the logical count,
        // e.g. 8 of 16 stays 8, while 20 of 16 or 0 falls through to the estimate below and gives
        // 8.
        if (detectedPhysicalCores != null && detectedPhysicalCores > 0 && detectedPhysicalCores <= logicalCores) {
            return detectedPhysicalCores;
        }

        // Without a usable detected count, assume hyperthreading for an even logical count
        // and divide by two; an odd count is taken as is.
        if (logicalCores <= 1) {
            return logicalCores;
        }

        return logicalCores % 2 == 0
                ? logicalCores / 2
                : logicalCores;
    }

    /**
     * Returns the first "model name" entry that passes isUsefulCpuName; later entries are
     * consulted only when earlier ones are rejected.
     */
    private static String detectLinuxCpuName() {
        List<String> lines = readProcCpuInfoLines();
        for (String line : lines) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (!lower.startsWith("model name")) {
                continue;
            }

            String value = valueAfterColon(line);
            if (isUsefulCpuName(value)) {
                return value.trim();
            }
        }

        return null;
    }

    /**
     * Uses the first positive "cpu MHz" entry, e.g. "cpu MHz : 2400.000" gives 2.4.
     */
    private static Double detectLinuxFrequencyGHz() {
        List<String> lines = readProcCpuInfoLines();
        for (String line : lines) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (!lower.startsWith("cpu mhz")) {
                continue;
            }

            Double mhz = parseDoubleSafe(valueAfterColon(line));
            if (mhz != null && mhz > 0.0d) {
                return mhz / 1000.0d;
            }
        }

        return null;
    }

    /**
     * Multiplies the first "cpu cores" value by the number of distinct "physical id" values, e.g.
     * ids 0 and 1 with "cpu cores : 8" give 16. Without any physical id line the per-package value
     * is returned alone, which may be null; normalizePhysicalCores then decides.
     */
    private static Integer detectLinuxPhysicalCores() {
        List<String> lines = readProcCpuInfoLines();
        if (lines.isEmpty()) {
            return null;
        }

        Set<String> physicalIds = new HashSet<>();
        Integer coresPerPackage = null;

        for (String line : lines) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("physical id")) {
                String value = valueAfterColon(line);
                if (value != null && !value.isBlank()) {
                    physicalIds.add(value.trim());
                }
                continue;
            }

            // Only the first "cpu cores" line is kept; later ones are ignored even if they differ.
            if (lower.startsWith("cpu cores") && coresPerPackage == null) {
                coresPerPackage = parseIntegerSafe(valueAfterColon(line));
            }
        }

        if (coresPerPackage != null && coresPerPackage > 0 && !physicalIds.isEmpty()) {
            return coresPerPackage * physicalIds.size();
        }

        return coresPerPackage;
    }

    /**
     * Each Linux helper calls this afresh, so the file is read three times per detection; a
     * missing file or read error yields an empty list, which makes all three helpers return null.
     */
    private static List<String> readProcCpuInfoLines() {
        File file = new File("/proc/cpuinfo");
        if (!file.isFile()) {
            return Collections.emptyList();
        }

        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException ignored) {
            return Collections.emptyList();
        }
    }

    /**
     * Tries four sources in order and returns the first that passes isUsefulCpuName: a PowerShell
     * CIM query for the first processor, the registry name string, wmic, then the
     * PROCESSOR_IDENTIFIER environment variable. The family/model/stepping filter rejects
     * identifier-style strings from any of them.
     */
    private static String detectWindowsCpuName() {
        String psName = tryReadSingleLine(powerShellCommand("(Get-CimInstance Win32_Processor | Select-Object -First 1 -ExpandProperty Name)"));
        if (isUsefulCpuName(psName)) {
            return psName.trim();
        }

        String registryName = tryReadRegistryValue(
                "HKLM\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0",
                "ProcessorNameString"
        );
        if (isUsefulCpuName(registryName)) {
            return registryName.trim();
        }

        String wmicName = tryReadSingleLine(new String[]{"wmic", "cpu", "get", "Name"});
        if (isUsefulCpuName(wmicName)) {
            return wmicName.trim();
        }

        String envName = System.getenv("PROCESSOR_IDENTIFIER");
        if (isUsefulCpuName(envName)) {
            return envName.trim();
        }

        return null;
    }

    /**
     * Both queries read only the first processor object, so the count covers that one entry; a
     * missing or non-positive result gives null.
     */
    private static Integer detectWindowsPhysicalCores() {
        String psCores = tryReadNumericLine(powerShellCommand("(Get-CimInstance Win32_Processor | Select-Object -First 1 -ExpandProperty NumberOfCores)"));
        Integer cores = parseIntegerSafe(psCores);
        if (cores != null && cores > 0) {
            return cores;
        }

        String wmicCores = tryReadNumericLine(new String[]{"wmic", "cpu", "get", "NumberOfCores"});
        cores = parseIntegerSafe(wmicCores);
        if (cores != null && cores > 0) {
            return cores;
        }

        return null;
    }

    /**
     * MaxClockSpeed and the registry ~MHz value are both taken as megahertz and divided by 1000,
     * e.g. 2400 gives 2.4. A REG_DWORD arrives as hex and normalizeRegistryValue turns it into
     * decimal first, so "0x960" becomes "2400".
     */
    private static Double detectWindowsFrequencyGHz() {
        String psFrequency = tryReadNumericLine(powerShellCommand("(Get-CimInstance Win32_Processor | Select-Object -First 1 -ExpandProperty MaxClockSpeed)"));
        Double mhz = parseDoubleSafe(psFrequency);
        if (mhz != null && mhz > 0.0d) {
            return mhz / 1000.0d;
        }

        String wmicFrequency = tryReadNumericLine(new String[]{"wmic", "cpu", "get", "MaxClockSpeed"});
        mhz = parseDoubleSafe(wmicFrequency);
        if (mhz != null && mhz > 0.0d) {
            return mhz / 1000.0d;
        }

        String registryFrequency = tryReadRegistryValue(
                "HKLM\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0",
                "~MHz"
        );
        mhz = parseDoubleSafe(registryFrequency);
        if (mhz != null && mhz > 0.0d) {
            return mhz / 1000.0d;
        }

        return null;
    }

    private static String detectMacCpuName() {
        String cpuName = tryReadSingleLine(new String[]{"sysctl", "-n", "machdep.cpu.brand_string"});
        return isUsefulCpuName(cpuName) ? cpuName.trim() : null;
    }

    private static Integer detectMacPhysicalCores() {
        String physicalCores = tryReadNumericLine(new String[]{"sysctl", "-n", "hw.physicalcpu"});
        Integer cores = parseIntegerSafe(physicalCores);
        return cores != null && cores > 0 ? cores : null;
    }

    /**
     * hw.cpufrequency is taken as hertz, e.g. 2600000000 gives 2.6; when the command prints no
     * digits or exits non-zero, the result is null.
     */
    private static Double detectMacFrequencyGHz() {
        String frequencyHz = tryReadNumericLine(new String[]{"sysctl", "-n", "hw.cpufrequency"});
        Long hz = parseLongSafe(frequencyHz);
        if (hz != null && hz > 0L) {
            return hz.doubleValue() / 1_000_000_000.0d;
        }
        return null;
    }

    /**
     * -NoProfile skips the user's profile scripts and -NonInteractive keeps PowerShell from
     * prompting, so the output holds just the query result.
     */
    private static String[] powerShellCommand(String command) {
        return new String[]{
                "powershell.exe",
                "-NoProfile",
                "-NonInteractive",
                "-Command",
                command
        };
    }

    private static String tryReadSingleLine(String[] command) {
        for (String line : readCommandOutput(command)) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty() && !isHeaderLine(trimmed)) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * Returns the whole trimmed line, not just the number; the parsers extract it later. Header
     * lines without digits, such as "NumberOfCores", are skipped by the pattern even though
     * isHeaderLine does not list them.
     */
    private static String tryReadNumericLine(String[] command) {
        for (String line : readCommandOutput(command)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || isHeaderLine(trimmed)) {
                continue;
            }

            if (NUMBER_PATTERN.matcher(trimmed).find()) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * Picks the output line that starts with the value name, e.g. "ProcessorNameString    REG_SZ
     * <name>"; splitting into at most three parts keeps spaces inside the data, and the key path
     * line is skipped because it starts with the key rather than the value name.
     */
    private static String tryReadRegistryValue(String key, String valueName) {
        String[] command = new String[]{"reg", "query", key, "/v", valueName};
        for (String line : readCommandOutput(command)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                continue;
            }

            if (!trimmed.toLowerCase(Locale.ROOT).startsWith(valueName.toLowerCase(Locale.ROOT))) {
                continue;
            }

            String[] parts = trimmed.split("\\s+", 3);
            if (parts.length < 3) {
                continue;
            }

            return normalizeRegistryValue(parts[1], parts[2]);
        }

        return null;
    }

    /**
     * Only a REG_DWORD shown with a 0x prefix is converted to a decimal string; other types and
     * unparsable hex pass through trimmed.
     */
    private static String normalizeRegistryValue(String type, String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        String trimmed = value.trim();
        if (type != null && type.equalsIgnoreCase("REG_DWORD") && trimmed.startsWith("0x")) {
            try {
                return String.valueOf(Long.parseLong(trimmed.substring(2), 16));
            } catch (NumberFormatException ignored) {
                return trimmed;
            }
        }

        return trimmed;
    }

    /**
     * Output is read only after the process exits. Timeout, a non-zero exit code, I/O failure or
     * interruption give an empty list, never null.
     */
    private static List<String> readCommandOutput(String[] command) {
        Process process = null;
        try {
            // stderr is merged into the lines; a non-zero exit code drops them all.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            boolean completed = process.waitFor(COMMAND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            // After a timeout the process is killed and given 300 ms to exit before the empty
            // result is returned.
            if (!completed) {
                process.destroyForcibly();
                process.waitFor(300L, TimeUnit.MILLISECONDS);
                return Collections.emptyList();
            }

            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            return process.exitValue() == 0 ? lines : Collections.emptyList();
        } catch (IOException ignored) {
            return Collections.emptyList();
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so the caller's thread still sees the interruption.
            Thread.currentThread().interrupt();
            return Collections.emptyList();
        } finally {
            // Covers an interruption during waitFor and a process that outlived the 300 ms after
            // destroyForcibly, so no child is left running.
            if (process != null && process.isAlive()) {
                process.destroyForcibly();
            }
        }
    }

    /**
     * Recognises only the header words of the Name and MaxClockSpeed queries, comparing the whole
     * trimmed line without regard to case.
     */
    private static boolean isHeaderLine(String line) {
        String lower = line.toLowerCase(Locale.ROOT);
        return lower.equals("name") || lower.equals("maxclockspeed");
    }

    /**
     * Returns the trimmed text after the first colon, e.g. "model name : X" gives "X"; null when
     * there is no colon or nothing follows it, and an empty string when only spaces follow.
     */
    private static String valueAfterColon(String line) {
        int index = line.indexOf(':');
        if (index < 0 || index + 1 >= line.length()) {
            return null;
        }
        return line.substring(index + 1).trim();
    }

    /**
     * Rejects null, anything under 8 characters after trimming, family/model/stepping identifier
     * strings and the "unknown" placeholders; the "unknown cpu" check matters because that text is
     * 11 characters long.
     */
    private static boolean isUsefulCpuName(String name) {
        if (name == null) {
            return false;
        }

        String trimmed = name.trim();
        if (trimmed.length() < 8) {
            return false;
        }

        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (lower.contains("family") && lower.contains("model") && lower.contains("stepping")) {
            return false;
        }

        return !lower.equals("unknown") && !lower.equals("unknown cpu");
    }

    /**
     * Comma decimals are accepted, e.g. "2400,5" gives 2400.5; null when no number is found.
     */
    private static Double parseDoubleSafe(String value) {
        String number = extractFirstNumber(value);
        if (number == null) {
            return null;
        }

        try {
            return Double.parseDouble(number.replace(',', '.'));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Keeps only the digits of the first number, so "cpu cores : 8" gives 8.
     */
    private static Integer parseIntegerSafe(String value) {
        String number = extractFirstNumber(value);
        if (number == null) {
            return null;
        }

        try {
            return Integer.parseInt(number.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Unlike the other parsers it does not use NUMBER_PATTERN: all digit characters of the whole
     * line are joined and parsed as one number, and null is returned when there are none or they
     * overflow a long.
     */
    private static Long parseLongSafe(String value) {
        if (value == null) {
            return null;
        }

        String digits = value.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }

        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static String extractFirstNumber(String value) {
        if (value == null) {
            return null;
        }

        Matcher matcher = NUMBER_PATTERN.matcher(value.trim());
        if (!matcher.find()) {
            return null;
        }

        return matcher.group();
    }
}
