/*
 * Keeps rolling 100-slot rings of per-tick work time and start-to-start interval in nanoseconds.
 * begin and end must alternate each tick: both write at one shared index, and only end advances
 * it.
 */
package dev.ixtaren.analysis;

public final class TickAnalyzer {
    public record Metrics(double tps, double mspt, double lastMs, double maxMs, int ticks, int spikes) {}
    private final long[] work = new long[100];
    private final long[] cadence = new long[100];
    private int index, count, intervalCount;
    private long start, previous;
    public void begin(long now) { if (previous != 0L) { cadence[index] = Math.max(1L, now - previous); intervalCount = Math.min(100, intervalCount + 1); } previous = now; start = now; }
    public void end(long now) { work[index] = Math.max(0L, now - start); index = (index + 1) % 100; count = Math.min(100, count + 1); }
    public Metrics metrics() {
        long sum=0,max=0,interval=0; int spikes=0;
        for (long n : work) { sum += n; max = Math.max(max, n); if (n >= 100_000_000L) spikes++; }
        for (long n : cadence) interval += n;
        // TPS is the number of intervals divided by their summed nanoseconds, capped at 20; e.g.
        // 100 intervals summing 10 s give 10 TPS. mspt averages work over the filled slots.
        return new Metrics(intervalCount == 0 ? 20D : Math.min(20D, 1_000_000_000D * intervalCount / interval), count == 0 ? 0D : sum / 1_000_000D / count, count == 0 ? 0D : work[(index + 99) % 100] / 1_000_000D, max / 1_000_000D, count, spikes);
    }
}
