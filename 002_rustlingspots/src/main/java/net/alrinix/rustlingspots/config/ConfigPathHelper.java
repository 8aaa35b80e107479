package net.alrinix.rustlingspots.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes sure the parent folders of a config file, resolved against the NeoForge
 * config directory, exist, then hands the relative path back unchanged.
 */
public final class ConfigPathHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigPathHelper.class);

    private ConfigPathHelper() {}

    public static String ensurePath(String configFile) {
        Path fullPath = FMLPaths.CONFIGDIR.get().resolve(configFile);
        Path parent = fullPath.getParent();
        if (parent != null) {
            try {
                // Folders that already exist are left as they are.
                Files.createDirectories(parent);
            } catch (IOException e) {
                // A failure is only logged; the path is still returned, so any error surfaces
                // later when the file is written.
                LOGGER.warn("Rustling Spots: failed to create config directory {} for {}", parent, configFile, e);
            }
        }
        // Returns the caller's string, not the resolved absolute path.
        return configFile;
    }
}
