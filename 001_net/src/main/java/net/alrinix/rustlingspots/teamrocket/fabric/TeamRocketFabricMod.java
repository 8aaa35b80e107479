/*
 * Fabric entry point that runs the shared initialisation first. It then hands server end-of-tick,
 * server-stopping and player-disconnect events to TeamRocketAddonCommon, and command registration
 * to TeamRocketCommandRegistry.
 */
package net.alrinix.rustlingspots.teamrocket.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.alrinix.rustlingspots.teamrocket.TeamRocketAddonCommon;
import net.alrinix.rustlingspots.teamrocket.command.TeamRocketCommandRegistry;

public final class TeamRocketFabricMod implements ModInitializer {
    @Override
    public void onInitialize() {
        // Runs before any callback below is registered, so common setup is finished before any of
        // them can fire.
        TeamRocketAddonCommon.init();
        ServerTickEvents.END_SERVER_TICK.register(TeamRocketAddonCommon::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPING.register(TeamRocketAddonCommon::onServerStopping);
        // The server argument is dropped; only the handler's field_14140 is passed on.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> TeamRocketAddonCommon.onPlayerLogout(handler.field_14140));
        CommandRegistrationCallback.EVENT.register(TeamRocketCommandRegistry::register);
    }
}
