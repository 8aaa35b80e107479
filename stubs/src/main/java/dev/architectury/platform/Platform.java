// Stand-in for Architectury's Platform: the config folder inside the game folder.
package dev.architectury.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class Platform {
    private Platform() {
    }

    public static Path getConfigFolder() {
        return FabricLoader.getInstance().getGameDir().resolve("config");
    }
}
