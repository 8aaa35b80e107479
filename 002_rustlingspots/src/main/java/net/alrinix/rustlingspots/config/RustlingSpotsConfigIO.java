/*
 * Reads and writes the base mod's JSON config files, in a mod-id subfolder of the platform config
 * folder, with one pretty-printing Gson. load returns the defaults when the file is absent, empty
 * or unreadable, and then keeps a timestamped copy of the unreadable file. save creates the folder
 * before writing. Both methods log failures instead of throwing them.
 */
package net.alrinix.rustlingspots.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.alrinix.rustlingspots.RustlingSpots;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class RustlingSpotsConfigIO {
    /**
     * Pretty printing writes "key": value with a space after the colon, the form the tests search
     * for in saved files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Logger LOGGER = LoggerFactory.getLogger(RustlingSpotsConfigIO.class);

    private RustlingSpotsConfigIO() {
    }

    static Path configPath(String fileName) {
        return Platform.getConfigFolder().resolve(RustlingSpots.MOD_ID).resolve(fileName);
    }

    // Keys missing from the file keep their default values; an unreadable file is copied to a .broken.<time>.bak file
    // beside it and falls back to the defaults.
    static <T> T load(Path path, T defaults, Class<T> type) {
        if (!Files.exists(path)) {
            return defaults;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            T loaded = GSON.fromJson(reader, type);
            // Gson yields null for an empty file, which also falls back to the defaults.
            return loaded != null ? loaded : defaults;
        } catch (Exception exception) {
            LOGGER.warn("Failed to load Rustling Spots config at {}. Falling back to defaults.", path, exception);
            try {
                // The broken file stays where it is; a failed copy, such as one whose name already
                // exists, is only logged.
                Files.copy(path, path.resolveSibling(path.getFileName() + ".broken." + System.currentTimeMillis() + ".bak"));
            } catch (IOException backupException) {
                LOGGER.warn("Failed to back up broken Rustling Spots config at {}", path, backupException);
            }
            return defaults;
        }
    }

    static void save(Path path, Object value) {
        try {
            // The folder is created on the first save, before the writer opens the file.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(value, writer);
            }
        } catch (Exception exception) {
            LOGGER.warn("Failed to save Rustling Spots config at {}", path, exception);
        }
    }
}
