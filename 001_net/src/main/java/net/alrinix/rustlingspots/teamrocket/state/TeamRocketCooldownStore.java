package net.alrinix.rustlingspots.teamrocket.state;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-server cooldowns kept in memory and mirrored to a JSON file. Expiries are absolute epoch
 * seconds, so they still hold after a restart.
 */
public final class TeamRocketCooldownStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Logger LOGGER = LoggerFactory.getLogger(TeamRocketCooldownStore.class);
    /**
     * Weak keys let a dropped server's state be collected. The synchronized wrapper guards this
     * map only, not the maps inside each StateFile.
     */
    private static final Map<MinecraftServer, StateFile> CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    private TeamRocketCooldownStore() {
    }

    /**
     * Prunes first, so any returned entry was active when pruned; returns null if there is none.
     * Pruning here is not written to disk.
     */
    public static CooldownInfo getCooldown(MinecraftServer server, UUID playerId) {
        StateFile state = getState(server);
        state.pruneExpired();
        return state.cooldowns.get(playerId);
    }

    public static void setCooldown(MinecraftServer server, UUID playerId, long durationSeconds, CooldownType type) {
        // Zero or negative durations clear the entry rather than storing one that is already
        // expired.
        if (durationSeconds <= 0L) {
            clearCooldown(server, playerId);
            return;
        }

        StateFile state = getState(server);
        state.pruneExpired();
        // Replaces any existing cooldown, even a longer one. For example, now 1,000,000 plus 300
        // stores an expiry of 1,000,300.
        state.cooldowns.put(playerId, new CooldownInfo(nowEpochSeconds() + durationSeconds, type));
        state.save();
    }

    /**
     * Writes only when an entry was actually removed.
     */
    public static void clearCooldown(MinecraftServer server, UUID playerId) {
        StateFile state = getState(server);
        if (state.cooldowns.remove(playerId) != null) {
            state.save();
        }
    }

    /**
     * Drops the cached state without saving; the next access reloads it from disk.
     */
    public static void clearServer(MinecraftServer server) {
        CACHE.remove(server);
    }

    public static long nowEpochSeconds() {
        // Whole seconds, truncated toward zero.
        return System.currentTimeMillis() / 1000L;
    }

    private static StateFile getState(MinecraftServer server) {
        return CACHE.computeIfAbsent(server, TeamRocketCooldownStore::load);
    }

    private static StateFile load(MinecraftServer server) {
        Path path = server.method_27050(class_5218.field_24188).resolve("data").resolve("rustlingspots-teamrocket-cooldowns.json");
        StateFile state = new StateFile(path);
        try {
            Files.createDirectories(path.getParent());
            // A missing file means no cooldowns.
            if (!Files.exists(path)) {
                return state;
            }

            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                PersistedState persisted = GSON.fromJson(reader, PersistedState.class);
                if (persisted == null || persisted.entries == null) {
                    return state;
                }
                // Each bad entry is skipped on its own, so one bad UUID or unknown type keeps the
                // rest. With duplicate UUIDs, the later entry wins.
                for (PersistedCooldown entry : persisted.entries) {
                    try {
                        UUID playerId = UUID.fromString(entry.player_uuid);
                        CooldownType type = CooldownType.valueOf(entry.type);
                        state.cooldowns.put(playerId, new CooldownInfo(entry.expires_at_epoch_seconds, type));
                    } catch (Exception exception) {
                        LOGGER.warn("Skipping malformed Team Rocket cooldown entry in {}", path, exception);
                    }
                }
                state.pruneExpired();
            }
        } catch (Exception exception) {
            LOGGER.warn("Failed to load Team Rocket cooldown store at {}", path, exception);
        }
        return state;
    }

    public enum CooldownType {
        VICTORY,
        FAILURE,
        INTERRUPTION,
        ABANDONMENT
    }

    public record CooldownInfo(long expiresAtEpochSeconds, CooldownType type) {
        /**
         * Inactive from the expiry second onward.
         */
        public boolean isActive(long nowEpochSeconds) {
            return this.remainingSeconds(nowEpochSeconds) > 0L;
        }

        public long remainingSeconds(long nowEpochSeconds) {
            // Clamped at zero: an expiry of 100 at now 130 gives 0, not -30.
            return Math.max(0L, this.expiresAtEpochSeconds - nowEpochSeconds);
        }
    }

    private static final class StateFile {
        private final Path path;
        private final Map<UUID, CooldownInfo> cooldowns = new HashMap<>();

        private StateFile(Path path) {
            this.path = path;
        }

        private void pruneExpired() {
            long now = nowEpochSeconds();
            this.cooldowns.entrySet().removeIf(entry -> !entry.getValue().isActive(now));
        }

        /**
         * Pruning first keeps expired entries out of the file.
         */
        private void save() {
            this.pruneExpired();
            PersistedState persisted = new PersistedState();
            for (Map.Entry<UUID, CooldownInfo> entry : this.cooldowns.entrySet()) {
                PersistedCooldown cooldown = new PersistedCooldown();
                cooldown.player_uuid = entry.getKey().toString();
                cooldown.expires_at_epoch_seconds = entry.getValue().expiresAtEpochSeconds();
                cooldown.type = entry.getValue().type().name();
                persisted.entries.add(cooldown);
            }

            try {
                Files.createDirectories(this.path.getParent());
                // Writes a sibling .tmp file and then moves it over the target, so an interrupted
                // write leaves the previous file intact.
                Path tempPath = this.path.resolveSibling(this.path.getFileName() + ".tmp");
                try (Writer writer = Files.newBufferedWriter(tempPath, StandardCharsets.UTF_8)) {
                    GSON.toJson(persisted, writer);
                    writer.flush();
                }
                moveIntoPlace(tempPath, this.path);
            } catch (Exception exception) {
                LOGGER.warn("Failed to save Team Rocket cooldown store at {}", this.path, exception);
            }
        }
    }

    /**
     * Tries an atomic replace first, then a plain replace. If both fail, the temp file is deleted
     * and the first error is attached as suppressed.
     */
    private static void moveIntoPlace(Path tempPath, Path path) throws IOException {
        try {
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

    private static final class PersistedState {
        private List<PersistedCooldown> entries = new ArrayList<>();
    }

    /**
     * Field names are the JSON keys; renaming them makes existing entries unreadable.
     */
    private static final class PersistedCooldown {
        private String player_uuid;
        private long expires_at_epoch_seconds;
        private String type;
    }
}
