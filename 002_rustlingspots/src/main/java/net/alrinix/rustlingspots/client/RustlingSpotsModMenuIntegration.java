/*
 * Gives Mod Menu a factory that opens RustlingConfigClientState.createScreen with the parent
 * screen it passes.
 */
package net.alrinix.rustlingspots.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class RustlingSpotsModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return RustlingConfigClientState::createScreen;
    }
}
