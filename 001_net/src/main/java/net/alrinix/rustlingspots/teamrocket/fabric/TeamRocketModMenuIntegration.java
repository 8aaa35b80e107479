/*
 * Exposes this addon's config screen to Mod Menu through its ModMenuApi entry point.
 */
package net.alrinix.rustlingspots.teamrocket.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.alrinix.rustlingspots.teamrocket.client.config.ClothConfigCompat;

/**
 * Mod Menu hook that opens the Cloth Config screen.
 */
public final class TeamRocketModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The method reference itself is the factory, so createScreen runs only when Mod Menu
        // calls it, not when this method returns.
        return ClothConfigCompat::createScreen;
    }
}
