// Stand-in for the Bukkit API type of this name (no Bukkit, Spigot or Paper build is served here): only the members that the plugin and bStats call.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    RED('c'),
    YELLOW('e'),
    WHITE('f'),
    GRAY('7');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    private final String code;

    ChatColor(char code) {
        this.code = new String(new char[]{COLOR_CHAR, code});
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }

    @Override
    public String toString() {
        return code;
    }
}
