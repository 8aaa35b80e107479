/*
 * Loads, migrates, backs up and writes the addon's JSON config files with one shared
 * pretty-printing Gson. loadOrCreate overlays the file's JSON onto the serialized defaults via
 * mergeJson, deserializes the result and writes it back, so keys added to the defaults appear in
 * older files. Load failures fall back to the defaults and rewrite them. Every write goes through
 * save, which writes a sibling .tmp file and then moves it over the target. Backups are copies
 * placed beside the file: one fixed migration backup, plus timestamped ones for files that could
 * not be read.
 */
package net.alrinix.rustlingspots.teamrocket.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class TeamRocketAddonConfigIO {
    /**
     * Package-visible so the other config classes serialize with the same pretty-printed settings.
     */
    static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Logger LOGGER = LoggerFactory.getLogger(TeamRocketAddonConfigIO.class);

    private TeamRocketAddonConfigIO() {
    }

    static Path configPath(String relative) {
        return Platform.getConfigFolder().resolve(relative);
    }

    /**
     * Returns the defaults object itself, not a copy, when the file is missing, holds only JSON
     * null, or fails to read or parse; each of those cases also writes the defaults to disk.
     */
    static <T> T loadOrCreate(Path path, T defaults, Class<T> type) {
        try {
            Files.createDirectories(path.getParent());

            if (!Files.exists(path)) {
                save(path, defaults);
                return defaults;
            }

            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonElement loadedJson = GSON.fromJson(reader, JsonElement.class);
                // An empty file makes Gson return null here, so it is handled like a missing file
                // and replaced with the defaults.
                if (loadedJson == null || loadedJson.isJsonNull()) {
                    save(path, defaults);
                    return defaults;
                }

                // Example: defaults {"a":1,"b":{"c":2}} over a file holding {"b":{"c":5}} merge to
                // {"a":1,"b":{"c":5}}, so the missing key a keeps its default.
                JsonElement mergedJson = mergeJson(GSON.toJsonTree(defaults), loadedJson);
                T loaded = GSON.fromJson(mergedJson, type);
                if (loaded == null) {
                    backupForMigration(path);
                    save(path, defaults);
                    return defaults;
                }
                try {
                    // A migration backup is taken only when merging changed the JSON, that is,
                    // when the file lacked some default keys. The file is rewritten either way,
                    // which also reformats it with pretty printing.
                    if (!loadedJson.equals(mergedJson)) {
                        backupForMigration(path);
                    }
                    save(path, loaded);
                } catch (IOException exception) {
                    LOGGER.warn("Failed to write back Team Rocket config at {}.", path, exception);
                }
                return loaded;
            }
        } catch (Exception exception) {
            LOGGER.warn("Failed to load Team Rocket config at {}. Falling back to defaults.", path, exception);
            try {
                backupExisting(path, "broken");
                save(path, defaults);
            } catch (IOException rewriteException) {
                LOGGER.warn("Failed to rewrite Team Rocket default config at {} after load failure.", path, rewriteException);
            }
            return defaults;
        }
    }

    /**
     * Writing to a .tmp sibling first means a failure while serializing leaves the existing file
     * untouched; only a finished temp file is moved over it.
     */
    static void save(Path path, Object value) throws IOException {
        Files.createDirectories(path.getParent());

        Path tempPath = path.resolveSibling(path.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(tempPath, StandardCharsets.UTF_8)) {
            GSON.toJson(value, writer);
            writer.flush();
        }

        moveIntoPlace(tempPath, path);
    }

    private static void moveIntoPlace(Path tempPath, Path path) throws IOException {
        try {
            // Tries an atomic move first and falls back to a plain replacing move if the file
            // system refuses it. If that also fails, the temp file is deleted and the first error
            // is attached as suppressed to the one thrown.
            Files.move(tempPath, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicException) {
            try {
                Files.move(tempPath, path, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException fallbackException) {
                Files.deleteIfExists(tempPath);
                fallbackException.addSuppressed(atomicException);
                throw fallbackException;
            }
        }
    }

    /**
     * Keeps only the first migration backup: once .migration.bak exists, later migrations do not
     * overwrite it, so it keeps the oldest pre-migration file.
     */
    static void backupForMigration(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }

        Path backupPath = path.resolveSibling(path.getFileName() + ".migration.bak");
        if (Files.exists(backupPath)) {
            return;
        }

        Files.copy(path, backupPath, StandardCopyOption.COPY_ATTRIBUTES);
        LOGGER.info("Backed up Team Rocket config before migration: {} -> {}", path, backupPath);
    }

    private static void backupExisting(Path path, String reason) throws IOException {
        if (!Files.exists(path)) {
            return;
        }

        // Millisecond timestamps give each failed load its own backup, named like
        // name.json.broken.<millis>.bak.
        String timestamp = Long.toString(Instant.now().toEpochMilli());
        Path backupPath = path.resolveSibling(path.getFileName() + "." + reason + "." + timestamp + ".bak");
        Files.copy(path, backupPath, StandardCopyOption.COPY_ATTRIBUTES);
        LOGGER.warn("Backed up existing Team Rocket config {} to {}", path, backupPath);
    }

    /**
     * Reads a JSON resource from the classpath. A missing resource, a document that parses to
     * null, or any exception returns the fallback, and only the exception case is logged.
     */
    static <T> T loadResource(String resourcePath, Class<T> type, T fallback) {
        try (InputStream stream = TeamRocketAddonConfigIO.class.getResourceAsStream(resourcePath)) {
            if (stream == null) {
                return fallback;
            }

            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                T loaded = GSON.fromJson(reader, type);
                return loaded != null ? loaded : fallback;
            }
        } catch (Exception exception) {
            LOGGER.warn("Failed to load Team Rocket bundled resource config {}. Falling back to defaults.", resourcePath, exception);
            return fallback;
        }
    }

    // Recursively overlays loaded values onto the defaults so missing keys keep their default values.
    static JsonElement mergeJson(JsonElement defaults, JsonElement loaded) {
        // When one side is null or JSON null, the other side is returned unchanged.
        if (defaults == null || defaults.isJsonNull()) {
            return loaded;
        }
        if (loaded == null || loaded.isJsonNull()) {
            return defaults;
        }

        // Only two objects are merged key by key, and keys found only in the file are kept. An
        // array or primitive from the file replaces the default whole, so a shorter list in the
        // file is not padded from the defaults.
        if (defaults.isJsonObject() && loaded.isJsonObject()) {
            JsonObject merged = defaults.getAsJsonObject().deepCopy();
            JsonObject loadedObject = loaded.getAsJsonObject();
            for (String key : loadedObject.keySet()) {
                JsonElement defaultValue = merged.get(key);
                JsonElement loadedValue = loadedObject.get(key);
                merged.add(key, mergeJson(defaultValue, loadedValue));
            }
            return merged;
        }

        return loaded;
    }
}
