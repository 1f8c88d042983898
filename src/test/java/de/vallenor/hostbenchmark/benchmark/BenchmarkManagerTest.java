/*
 * Unit tests for the static scoring and tier helpers, with no server needed: clamping at both
 * ends, NaN input, and the exact band edges.
 */
package de.vallenor.hostbenchmark.benchmark;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BenchmarkManagerTest {

    @Test
    void scoresAreClampedToTheRangeTheCardPrints() {
        // Inputs far above the baselines clamp to each maximum.
        assertEquals(800, BenchmarkManager.calculateCpuScore(1e15, 1e15));
        assertEquals(400, BenchmarkManager.calculateDiskScore(1e9, 1e9, 1e12));
        assertEquals(1000, BenchmarkManager.calculateHostScore(800, 400));
        // A negative rate gives a negative factor and therefore 0.
        assertEquals(0, BenchmarkManager.calculateCpuScore(-1.0, 0.0));
        assertEquals(0, BenchmarkManager.calculateDiskScore(Double.NaN, Double.NaN, Double.NaN));
        // 400 plus 200 is half of 1200, so the host score is half of 1000.
        assertEquals(500, BenchmarkManager.calculateHostScore(400, 200));
    }

    @Test
    void tiersFollowTheBandsOfTheMaximum() {
        String[] expected = {"Potato", "Entry", "Entry", "Midrange", "Midrange", "High-End", "High-End", "Overkill"};
        // Each pair straddles a band edge, for example 249 falls below 0.25 and 250 lands on it.
        int[] scores = {249, 250, 499, 500, 799, 800, 949, 950};
        for (int i = 0; i < scores.length; i++) {
            assertEquals(expected[i], BenchmarkManager.getTier(scores[i], 1000), "score " + scores[i]);
        }
        // The bands are relative to the maximum: 200 of 800 is exactly 0.25, and 380 of 400 is
        // exactly 0.95.
        assertEquals("Entry", BenchmarkManager.getTier(200, 800));
        assertEquals("Overkill", BenchmarkManager.getTier(380, 400));
    }
}
