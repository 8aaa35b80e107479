/*
 * Keeps per-player and overall encounter counters in a pretty-printed JSON file under each
 * server's save directory. State is loaded lazily on first use and cached per server instance.
 * recordOutcome bumps both the player's and the totals' counters, then rewrites the whole file
 * through a temporary file and a move. snapshot reads the cached counters, and clearServer drops
 * the cache entry so the next access reloads from disk.
 */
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.alrinix.rustlingspots.teamrocket.encounter.EncounterOutcome;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TeamRocketStatsStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Logger LOGGER = LoggerFactory.getLogger(TeamRocketStatsStore.class);
    /**
     * Weak keys let a discarded server instance be collected along with its cached state. The
     * synchronized wrapper covers map operations only, not the counters inside each StateFile.
     */
    private static final Map<MinecraftServer, StateFile> CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    private TeamRocketStatsStore() {
    }

    public static void recordOutcome(MinecraftServer server, UUID playerId, EncounterOutcome outcome) {
        // Null arguments are ignored: nothing is counted or saved.
        if (server == null || playerId == null || outcome == null) {
            return;
        }

        StateFile state = getState(server);
        // Players are keyed by the UUID's string form. A player's first recorded outcome creates a
        // zeroed entry.
        PlayerStats playerStats = state.stats.players.computeIfAbsent(playerId.toString(), ignored -> new PlayerStats());
        increment(playerStats, outcome);
        increment(state.stats.totals, outcome);
        state.save();
    }

    public static Snapshot snapshot(MinecraftServer server, UUID playerId) {
        if (server == null || playerId == null) {
            // Null arguments and players with no entry yield an all-zero snapshot rather than
            // null.
            return Snapshot.empty();
        }
        PlayerStats stats = getState(server).stats.players.get(playerId.toString());
        return stats != null ? stats.snapshot() : Snapshot.empty();
    }

    public static void clearServer(MinecraftServer server) {
        CACHE.remove(server);
    }

    private static StateFile getState(MinecraftServer server) {
        // SynchronizedMap runs computeIfAbsent under its lock, so concurrent first calls for one
        // server load the file once.
        return CACHE.computeIfAbsent(server, TeamRocketStatsStore::load);
    }

    private static StateFile load(MinecraftServer server) {
        // The file is data/rustlingspots-teamrocket-stats.json under the directory that
        // method_27050 returns for field_24188.
        Path path = server.method_27050(class_5218.field_24188).resolve("data").resolve("rustlingspots-teamrocket-stats.json");
        StateFile state = new StateFile(path);
        try {
            Files.createDirectories(path.getParent());
            // A missing file is not an error; the state starts with empty counters.
            if (!Files.exists(path)) {
                return state;
            }

            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                PersistedStats loaded = GSON.fromJson(reader, PersistedStats.class);
                // Gson returns null for an empty file, which leaves the default empty stats in
                // place.
                if (loaded != null) {
                    state.stats = loaded.normalized();
                }
            }
        } catch (Exception exception) {
            LOGGER.warn("Failed to load Team Rocket stats store at {}", path, exception);
        }
        return state;
    }

    private static void increment(PlayerStats stats, EncounterOutcome outcome) {
        // Every outcome adds to encounters and to exactly one bucket. For example, VICTORY,
        // TOO_FAR, DISCONNECT gives encounters 3, victories 1, interruptions 2.
        stats.encounters += 1L;
        switch (outcome) {
            case VICTORY -> stats.victories += 1L;
            case DEFEAT -> stats.defeats += 1L;
            case FORFEIT -> stats.forfeits += 1L;
            // These five outcomes share the single interruptions counter.
            case TOO_FAR, DIMENSION_CHANGE, DISCONNECT, TRAINER_REMOVED, INTERRUPTED -> stats.interruptions += 1L;
        }
    }

    public record Snapshot(
        long encounters,
        long victories,
        long defeats,
        long forfeits,
        long interruptions
    ) {
        private static Snapshot empty() {
            return new Snapshot(0L, 0L, 0L, 0L, 0L);
        }
    }

    private static final class StateFile {
        private final Path path;
        private PersistedStats stats = new PersistedStats();

        private StateFile(Path path) {
            this.path = path;
        }

        private void save() {
            try {
                Files.createDirectories(this.path.getParent());
                Path tempPath = this.path.resolveSibling(this.path.getFileName() + ".tmp");
                try (Writer writer = Files.newBufferedWriter(tempPath, StandardCharsets.UTF_8)) {
                    // normalized() repairs the in-memory object in place before it is serialized.
                    GSON.toJson(this.stats.normalized(), writer);
                    writer.flush();
                }
                // Writing to a sibling file first means a failed write leaves the existing stats
                // file untouched: for example, the data goes to
                // rustlingspots-teamrocket-stats.json.tmp and is then moved over the real file.
                moveIntoPlace(tempPath, this.path);
            } catch (Exception exception) {
                // Failures are only logged. The in-memory counts survive and are written by the
                // next successful save.
                LOGGER.warn("Failed to save Team Rocket stats store at {}", this.path, exception);
            }
        }
    }

    private static void moveIntoPlace(Path tempPath, Path path) throws IOException {
        try {
            // An atomic replace is tried first, and a plain replacing move is the fallback. If
            // both fail, the temp file is deleted and the atomic error is attached as suppressed.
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

    private static final class PersistedStats {
        /**
         * Gson maps field names directly to JSON keys, so renaming any field here changes the file
         * format.
         */
        private int schema_version = 1;
        private PlayerStats totals = new PlayerStats();
        private Map<String, PlayerStats> players = new HashMap<>();

        private PersistedStats normalized() {
            if (this.totals == null) {
                this.totals = new PlayerStats();
            }
            if (this.players == null) {
                this.players = new HashMap<>();
            }
            // Drops entries that JSON can hold but the code cannot use, such as "players": {"x":
            // null}.
            this.players.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
            // Forced to 1 whatever value the file held.
            this.schema_version = 1;
            return this;
        }
    }

    private static final class PlayerStats {
        private long encounters;
        private long victories;
        private long defeats;
        private long forfeits;
        private long interruptions;

        private Snapshot snapshot() {
            return new Snapshot(this.encounters, this.victories, this.defeats, this.forfeits, this.interruptions);
        }
    }
}
