package net.alrinix.rustlingspots.teamrocket.config;

/**
 * Holds the two config file locations as fixed path strings under a
 * config/rustlingspots-teamrocket directory.
 */
public final class TeamRocketAddonConfigPaths {
    private TeamRocketAddonConfigPaths() {
    }

    public static String server() {
        return "config/rustlingspots-teamrocket/rustlingspots-teamrocket-server.json";
    }

    public static String trainers() {
        return "config/rustlingspots-teamrocket/trainers.json";
    }
}
