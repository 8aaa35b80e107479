/*
 * Client entrypoint that only registers the snapshot receiver and the senders for config requests
 * and updates.
 */
package net.alrinix.rustlingspots.fabric;

import net.alrinix.rustlingspots.network.RustlingSpotsNetworking;
import net.fabricmc.api.ClientModInitializer;

public final class RustlingSpotsFabricClientMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        RustlingSpotsNetworking.registerClient();
    }
}
