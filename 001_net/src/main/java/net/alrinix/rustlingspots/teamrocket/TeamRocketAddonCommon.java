/*
 * Routes lifecycle events to the addon's services. init loads both config files once and then
 * starts the encounter service. reloadConfig loads them again, wipes all dialogue history and
 * notifies the encounter service. Server ticks, player logouts and server stop are forwarded to
 * the encounter service, and logout and stop also clear dialogue history. The only state kept here
 * is a one-shot initialised flag, plus a shared logger named after MOD_ID.
 */
package net.alrinix.rustlingspots.teamrocket;

import net.alrinix.rustlingspots.teamrocket.config.TeamRocketAddonServerConfig;
import net.alrinix.rustlingspots.teamrocket.config.TeamRocketAddonTrainerConfig;
import net.alrinix.rustlingspots.teamrocket.dialogue.TeamRocketDialogueService;
import net.alrinix.rustlingspots.teamrocket.encounter.TeamRocketEncounterService;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TeamRocketAddonCommon {

    public static final String MOD_ID = "rustlingspots_teamrocket";
    public static final String MOD_NAME = "RS: Team Rocket Addon";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Set on the first init call and never reset, so later init calls return at once.
     */
    private static boolean initialized;

    private TeamRocketAddonCommon() {
    }

    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;

        // Both configs load before TeamRocketEncounterService.init runs. reloadConfig repeats the
        // same two loads without checking this flag.
        TeamRocketAddonServerConfig.load();
        TeamRocketAddonTrainerConfig.load();
        TeamRocketEncounterService.init();
    }

    public static void reloadConfig() {
        TeamRocketAddonServerConfig.load();
        TeamRocketAddonTrainerConfig.load();
        TeamRocketDialogueService.clearAllHistory();
        TeamRocketEncounterService.onConfigReload();
    }

    public static void onServerTick(MinecraftServer server) {
        TeamRocketEncounterService.onServerTick(server);
    }

    public static void onPlayerLogout(class_3222 player) {
        // Only this player's dialogue history is cleared, keyed by player.method_5667().
        TeamRocketDialogueService.clearHistory(player.method_5667());
        TeamRocketEncounterService.onPlayerLogout(player);
    }

    public static void onServerStopping(MinecraftServer server) {
        TeamRocketDialogueService.clearAllHistory();
        TeamRocketEncounterService.onServerStopping(server);
    }

}
