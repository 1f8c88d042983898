/*
 * Draws a benchmark result card into an in-memory ARGB image and writes it as a PNG into an
 * "exports" folder under the plugin's data folder, returning the written file.
 * renderHostResultCard sets rendering hints, then paints the gradient background, then calls
 * paintCard to lay out a translucent rounded panel. The panel holds a header with the host score,
 * CPU and disk blocks, an optional memory block and an environment/load footer. The graphics
 * context is disposed before anything touches the file system. buildCpuLine turns the snapshot's
 * raw CPU hardware fields into one readable line.
 */
package de.vallenor.hostbenchmark.image;

import de.vallenor.hostbenchmark.HostBenchmarkPlugin;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Renders a 1200x630 PNG card for HostBenchmark results.
 */
public final class HostResultImageRenderer {

    /**
     * The image size, also used by all layout arithmetic, so changing it moves the whole card.
     */
    private static final int WIDTH = 1200;
    private static final int HEIGHT = 630;
    /**
     * The UTC timestamp at second resolution gives file names that sort chronologically, e.g.
     * hostbench-20240101-120000.png in that shape.
     */
    private static final DateTimeFormatter FILE_TS_FORMAT =
            DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss").withZone(ZoneOffset.UTC);

    /**
     * Painting finishes fully in memory before the directory is created and the file is written.
     * An IOException comes from a failed mkdirs or from ImageIO.write.
     */
    public File renderHostResultCard(HostBenchmarkPlugin plugin, HostResultSnapshot snapshot) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();

        try {
            setupRenderingHints(g);
            paintBackground(g);
            paintCard(g, snapshot);
        } finally {
            // Disposing in finally releases the Graphics2D even when a paint step throws; the
            // image itself stays usable for writing.
            g.dispose();
        }

        File exportDir = new File(plugin.getDataFolder(), "exports");
        // mkdirs returns false on failure, so it is checked only when the folder is missing; an
        // existing folder skips creation.
        if (!exportDir.exists() && !exportDir.mkdirs()) {
            throw new IOException("Could not create exports directory: " + exportDir);
        }

        String ts = FILE_TS_FORMAT.format(Instant.now());
        File outFile = new File(exportDir, "hostbench-" + ts + ".png");
        ImageIO.write(image, "PNG", outFile);
        return outFile;
    }

    private void setupRenderingHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    private void paintBackground(Graphics2D g) {
        // Both points share x = 0, so the gradient runs vertically from a dark top to a blue
        // bottom.
        GradientPaint paint = new GradientPaint(
                0, 0, new Color(15, 23, 42),
                0, HEIGHT, new Color(30, 64, 175)
        );
        g.setPaint(paint);
        g.fillRect(0, 0, WIDTH, HEIGHT);
    }

    private void paintCard(Graphics2D g, HostResultSnapshot snapshot) {
        int padding = 40;
        int panelX = padding;
        int panelY = padding + 10;
        // With padding 40 the panel is at (40, 50), 1120 wide and 630 - 80 - 10 = 540 tall, so it
        // ends at y = 590.
        int panelW = WIDTH - padding * 2;
        int panelH = HEIGHT - padding * 2 - 10;

        // Alpha 230 of 255 lets the gradient show faintly through the panel.
        g.setColor(new Color(15, 23, 42, 230));
        Shape panel = new RoundRectangle2D.Float(panelX, panelY, panelW, panelH, 32, 32);
        g.fill(panel);

        // Top header: branding, preset and host score
        Font titleFont = new Font("SansSerif", Font.BOLD, 32);
        g.setFont(titleFont);
        g.setColor(Color.WHITE);
        g.drawString("HostBenchmark", panelX + 28, panelY + 48);

        // Only preset and host tier get fallbacks here; the later tier and environment strings are
        // formatted as they come.
        String preset = snapshot.getPresetName() != null ? snapshot.getPresetName() : "Unknown";
        int hostScore = snapshot.getHostScore();
        String hostTier = snapshot.getHostTier() != null ? snapshot.getHostTier() : "Unknown Host";

        Font hostScoreFont = new Font("SansSerif", Font.BOLD, 54);
        g.setFont(hostScoreFont);
        String hostScoreText = "Host " + hostScore + "/1000";
        FontMetrics hostScoreFm = g.getFontMetrics();
        // Right-aligns the score so its right edge sits 28 px inside the panel's right edge, at x
        // = 1132.
        int hostScoreX = panelX + panelW - 28 - hostScoreFm.stringWidth(hostScoreText);
        int hostScoreY = panelY + 70;
        g.drawString(hostScoreText, hostScoreX, hostScoreY);

        Font hostTierFont = new Font("SansSerif", Font.PLAIN, 20);
        g.setFont(hostTierFont);
        String hostTierText = hostTier + " • " + preset;
        FontMetrics hostTierFm = g.getFontMetrics();
        // Starts the tier line where the score's right edge minus the tier width lands, so both
        // lines end at x = 1132.
        int hostTierX = hostScoreX + hostScoreFm.stringWidth(hostScoreText) - hostTierFm.stringWidth(hostTierText);
        int hostTierY = hostScoreY + 26;
        g.setColor(new Color(191, 219, 254));
        g.drawString(hostTierText, hostTierX, hostTierY);

        int textX = panelX + 32;
        // Body lines advance 28 px each, plus 10 px after each block: CPU at 170/198/226, Disk at
        // 264/292/320, Memory at 358/386.
        int y = panelY + 120;
        int lineStep = 28;

        // CPU block
        g.setFont(new Font("SansSerif", Font.BOLD, 22));
        g.setColor(new Color(96, 165, 250));
        g.drawString("CPU", textX, y);
        y += lineStep;

        g.setFont(new Font("SansSerif", Font.PLAIN, 18));
        g.setColor(Color.WHITE);
        // Locale.US forces a dot decimal separator whatever the server's default locale.
        String cpuScoreLine = String.format(
                Locale.US,
                "%d/800 (%s) | %.1fM single | %.1fM multi (%dt)",
                snapshot.getCpuScore(),
                snapshot.getCpuTier(),
                snapshot.getCpuSingleMops(),
                snapshot.getCpuMultiMops(),
                snapshot.getCpuThreads()
        );
        g.drawString(cpuScoreLine, textX, y);
        y += lineStep;

        String cpuLine = buildCpuLine(snapshot);
        g.setColor(new Color(209, 213, 219));
        g.drawString(cpuLine, textX, y);
        y += lineStep + 10;

        // Disk block
        g.setFont(new Font("SansSerif", Font.BOLD, 22));
        g.setColor(new Color(52, 211, 153));
        g.drawString("Disk", textX, y);
        y += lineStep;

        g.setFont(new Font("SansSerif", Font.PLAIN, 18));
        g.setColor(Color.WHITE);
        String diskScoreLine = String.format(
                Locale.US,
                "%d/400 (%s) | %.0f MiB/s write | %.0f MiB/s read",
                snapshot.getDiskScore(),
                snapshot.getDiskTier(),
                snapshot.getDiskWriteMiBps(),
                snapshot.getDiskReadMiBps()
        );
        g.drawString(diskScoreLine, textX, y);
        y += lineStep;

        String diskModel = snapshot.getDiskModel() != null ? snapshot.getDiskModel() : "Unknown Disk";
        g.setColor(new Color(209, 213, 219));
        g.drawString("Device: " + diskModel, textX, y);
        y += lineStep + 10;

        // Memory block (optional)
        if (snapshot.hasMemory()) {
            g.setFont(new Font("SansSerif", Font.BOLD, 22));
            g.setColor(new Color(244, 114, 182));
            g.drawString("Memory (Java heap)", textX, y);
            y += lineStep;

            g.setFont(new Font("SansSerif", Font.PLAIN, 18));
            g.setColor(Color.WHITE);
            String memLine = String.format(
                    Locale.US,
                    "%.0f MiB block | %.1f GiB/s write | %.1f GiB/s read",
                    snapshot.getMemoryBlockMiB(),
                    snapshot.getMemoryWriteGiBps(),
                    snapshot.getMemoryReadGiBps()
            );
            g.drawString(memLine, textX, y);
            y += lineStep + 10;
        }

        // Environment / load block
        int bottomBlockY = panelY + panelH - 120;
        g.setFont(new Font("SansSerif", Font.PLAIN, 17));
        g.setColor(new Color(148, 163, 184));

        // Only %s conversions are used, so omitting a Locale does not change the output.
        String envLine = String.format(
                "%s %s (%s) | Java %s (%s)",
                snapshot.getOsName(),
                snapshot.getOsVersion(),
                snapshot.getOsArch(),
                snapshot.getJavaVersion(),
                snapshot.getJavaVendor()
        );
        g.drawString(envLine, textX, bottomBlockY);
        bottomBlockY += lineStep;

        String loadLine = String.format(
                Locale.US,
                "Load: %d/%d players | TPS: %s | MSPT: %s",
                snapshot.getOnlinePlayers(),
                snapshot.getMaxPlayers(),
                snapshot.getTpsText(),
                snapshot.getMsptText()
        );
        g.drawString(loadLine, textX, bottomBlockY);

        // Branding watermark
        String watermark = "HostBenchmarks by ExampleAuthor";
        g.setFont(new Font("SansSerif", Font.PLAIN, 16));
        g.setColor(new Color(148, 163, 184));
        // 590 - 24 = 566 places the branding line below the load line.
        int wmY = panelY + panelH - 24;
        g.drawString(watermark, panelX + 28, wmY);
    }

    /**
     * Builds the CPU name, optional frequency and core counts. Zero or negative counts and
     * frequencies count as unknown and are left out.
     */
    private String buildCpuLine(HostResultSnapshot snapshot) {
        StringBuilder sb = new StringBuilder();

        String name = snapshot.getCpuName();
        // A null or blank name falls back to "Unknown CPU".
        if (name != null && !name.isBlank()) {
            sb.append(name);
        } else {
            sb.append("Unknown CPU");
        }

        double freq = snapshot.getCpuFrequencyGHz();
        if (freq > 0.0) {
            sb.append(" @ ").append(String.format(Locale.US, "%.2f", freq)).append(" GHz");
        }

        int phys = snapshot.getCpuPhysicalCores();
        int logical = snapshot.getCpuLogicalCores();
        // For 8 physical and 16 logical cores this gives "(8c / 16t)", for 8 and 8 "(8c)", and for
        // 0 and 4 "(4t)". When both counts are 0 or less, no parentheses are added.
        if (phys > 0 || logical > 0) {
            sb.append(" (");
            if (phys > 0) {
                sb.append(phys).append("c");
                if (logical > 0 && logical != phys) {
                    sb.append(" / ").append(logical).append("t");
                }
            } else if (logical > 0) {
                sb.append(logical).append("t");
            }
            sb.append(")");
        }

        return sb.toString();
    }
}
