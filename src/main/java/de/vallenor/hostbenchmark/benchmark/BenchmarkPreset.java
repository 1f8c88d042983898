package de.vallenor.hostbenchmark.benchmark;

/**
 * Benchmark presets describing how heavy the benchmarks are.
 */
public enum BenchmarkPreset {

    /**
     * Ids are all lowercase and are the strings fromInput matches against, so renaming one changes
     * the accepted command input.
     */
    QUICK("quick", "Quick", 3_000L),
    STANDARD("standard", "Standard", 10_000L),
    EXTREME("extreme", "Extreme", 30_000L);

    private final String id;
    private final String displayName;
    private final long cpuDurationMs;

    BenchmarkPreset(String id, String displayName, long cpuDurationMs) {
        this.id = id;
        this.displayName = displayName;
        this.cpuDurationMs = cpuDurationMs;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getCpuDurationMs() {
        return cpuDurationMs;
    }

    /**
     * Resolves a preset from a simple input string (e.g. command input).
     *
     * @param input user input (e.g. "quick", "Standard")
     * @return matching preset or null if none matched
     */
    public static BenchmarkPreset fromInput(String input) {
        if (input == null) {
            return null;
        }
        for (BenchmarkPreset preset : values()) {
            if (preset.id.equalsIgnoreCase(input)) {
                return preset;
            }
        }
        return null;
    }
}
