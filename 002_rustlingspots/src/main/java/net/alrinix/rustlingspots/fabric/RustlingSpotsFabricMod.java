/*
 * Main entrypoint that loads the four config files and then registers the payload types and the
 * server receivers.
 */
package net.alrinix.rustlingspots.fabric;

import net.fabricmc.api.ModInitializer;
import net.alrinix.rustlingspots.config.RustlingSpotsClientConfig;
import net.alrinix.rustlingspots.config.RustlingSpotsPokemonConfig;
import net.alrinix.rustlingspots.config.RustlingSpotsServerConfig;
import net.alrinix.rustlingspots.config.RustlingSpotsSoundConfig;
import net.alrinix.rustlingspots.network.RustlingSpotsNetworking;

public final class RustlingSpotsFabricMod implements ModInitializer {
    @Override
    public void onInitialize() {
        // Each load ends with a save, so all four files are written during start-up, the client
        // file included.
        RustlingSpotsServerConfig.load();
        RustlingSpotsPokemonConfig.load();
        RustlingSpotsSoundConfig.load();
        RustlingSpotsClientConfig.load();
        RustlingSpotsNetworking.registerServer();
    }
}
