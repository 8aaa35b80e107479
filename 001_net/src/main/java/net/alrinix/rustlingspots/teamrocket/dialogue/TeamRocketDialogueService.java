/*
 * Sends randomized, translated chat lines to a player at each stage of an encounter: the start,
 * either battle outcome with an optional escape follow-up, and fixed one-off messages such as
 * forfeit, distance, interruption or a reward. Each public send method builds an argument array
 * and picks a list of weighted translation keys. It then lets selectWeightedKey choose one key and
 * delivers that key through send. A static per-player map records the last key chosen in each
 * category, so the next pick in that category avoids an immediate repeat. clearHistory and
 * clearAllHistory empty that map.
 */
package net.alrinix.rustlingspots.teamrocket.dialogue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

public final class TeamRocketDialogueService {
    private static final String KEY_ROOT = "rustlingspots.team_rocket.";
    /**
     * These three weights sum to 100, the bound passed to method_43048 in sendEncounterStart, so
     * they split its result into three bands.
     */
    private static final int STANDARD_BEFORE_BATTLE_WEIGHT = 70;
    private static final int SHORT_PHRASE_WEIGHT = 25;
    private static final int MOTTO_SEQUENCE_WEIGHT = 5;
    /**
     * Percent chance passed to rollPercent for an escape line after either outcome.
     */
    private static final int ESCAPE_FOLLOWUP_CHANCE = 35;

    /**
     * Maps a player id to a map from category to last chosen key. An entry is added on every pick
     * and removed only by clearHistory or clearAllHistory. Known trainers use prefixed categories,
     * so jessie's intro history is kept apart from the generic intro history.
     */
    private static final Map<UUID, Map<String, String>> LAST_DIALOGUE_KEYS = new HashMap<>();

    private TeamRocketDialogueService() {}

    public static void sendEncounterStart(class_3222 player, String trainerId, String trainerName, String spotName) {
        if (player == null) {
            return;
        }
        // This class_5819 serves only the three-way roll below; sendRandom fetches one from the
        // same source for each pick.
        class_5819 random = player.method_51469().field_9229;
        Object[] args = startArgs(player, trainerName, spotName);
        // Lines are sent in this order: intro, challenge, then exactly one pre-battle line.
        sendRandom(player, dialogueCategory(trainerId, "intro.single"), introEntries(trainerId), args);
        sendRandom(player, "challenge", challengeEntries(), args);
        int preBattleRoll = random.method_43048(100);
        // A result of 40 gives a before_battle line, a result from 70 to 94 such as 80 gives a
        // short motto, and 95 or more gives the full motto, which involves no random choice and no
        // history.
        if (preBattleRoll < STANDARD_BEFORE_BATTLE_WEIGHT) {
            sendRandom(player, dialogueCategory(trainerId, "before_battle"), beforeBattleEntries(trainerId), args);
        } else if (preBattleRoll < STANDARD_BEFORE_BATTLE_WEIGHT + SHORT_PHRASE_WEIGHT) {
            // Passing false leaves out motto.short.5, so only short.3 and short.4 can appear here.
            sendRandom(player, "motto.short", shortPhraseEntries(false), args);
        } else {
            send(player, "rustlingspots.team_rocket.motto.full", args);
        }
    }

    public static void sendVictory(class_3222 player, String trainerId, String trainerName) {
        if (player == null) {
            return;
        }
        Object[] args = trainerArgs(player, trainerName);
        // sendVictory uses the after_loss lines and sendDefeat the after_win lines; the escape
        // roll is made independently of which line was picked.
        sendRandom(player, dialogueCategory(trainerId, "after_loss"), afterLossEntries(trainerId), args);
        if (rollPercent(player.method_51469().field_9229, ESCAPE_FOLLOWUP_CHANCE)) {
            sendRandom(player, "escape", escapeEntries(), args);
        }
    }

    public static void sendDefeat(class_3222 player, String trainerId, String trainerName) {
        if (player == null) {
            return;
        }
        Object[] args = trainerArgs(player, trainerName);
        sendRandom(player, dialogueCategory(trainerId, "after_win"), afterWinEntries(trainerId), args);
        if (rollPercent(player.method_51469().field_9229, ESCAPE_FOLLOWUP_CHANCE)) {
            sendRandom(player, "escape", escapeEntries(), args);
        }
    }

    /**
     * These three methods skip the null check, but send returns on a null player, and trainerArgs
     * uses method_43473 in place of the player value.
     */
    public static void sendForfeit(class_3222 player, String trainerName) {
        send(player, "rustlingspots.team_rocket.generic.forfeit", trainerArgs(player, trainerName));
    }

    public static void sendTooFar(class_3222 player, String trainerName) {
        send(player, "rustlingspots.team_rocket.generic.too_far", trainerArgs(player, trainerName));
    }

    public static void sendInterrupted(class_3222 player, String trainerName) {
        send(player, "rustlingspots.team_rocket.generic.interrupted", trainerArgs(player, trainerName));
    }

    public static void sendReward(class_3222 player, String trainerName, class_1799 reward) {
        if (player == null || reward == null) {
            return;
        }
        // The placeholders here are the reward's method_7947 and method_7964 values followed by
        // the trainer name, an order that differs from trainerArgs.
        send(player, "rustlingspots.team_rocket.generic.reward_received",
                reward.method_7947(),
                reward.method_7964(),
                class_2561.method_43470(trainerName));
    }

    /**
     * Without this call a player's entries stay in the static map, and their last picks keep
     * shaping later choices.
     */
    public static void clearHistory(UUID playerId) {
        if (playerId == null) {
            return;
        }
        LAST_DIALOGUE_KEYS.remove(playerId);
    }

    public static void clearAllHistory() {
        LAST_DIALOGUE_KEYS.clear();
    }

    private static void sendRandom(class_3222 player, String category, List<WeightedKey> entries, Object... args) {
        if (player == null || entries == null || entries.isEmpty()) {
            return;
        }
        // selectWeightedKey returns null only when no entry is usable, in which case nothing is
        // sent.
        String selectedKey = selectWeightedKey(player, category, entries, player.method_51469().field_9229);
        if (selectedKey != null) {
            send(player, selectedKey, args);
        }
    }

    private static void send(class_3222 player, String translationKey, Object... args) {
        if (player == null || translationKey == null || translationKey.isBlank()) {
            return;
        }
        // Translation arguments are passed in array order, so each key's text must match the
        // placeholder order of startArgs or trainerArgs.
        player.method_43496(class_2561.method_43469(translationKey, args));
    }

    private static String selectWeightedKey(
            class_3222 player,
            String category,
            List<WeightedKey> entries,
            class_5819 random) {
        // Drops null entries, entries with weights of 0 or less, and null or blank keys before any
        // weighting.
        List<WeightedKey> sanitized = new ArrayList<>();
        for (WeightedKey entry : entries) {
            if (entry == null || entry.weight() <= 0 || entry.key() == null || entry.key().isBlank()) {
                continue;
            }
            sanitized.add(entry);
        }
        if (sanitized.isEmpty()) {
            return null;
        }

        String previousKey = previousKey(player.method_5667(), category);
        List<WeightedKey> rerollPool = sanitized;
        // The previous key for this category is excluded only when more than one usable entry
        // exists. For example, a last pick of intro.single.3 leaves seven equal entries. A
        // one-entry pool may repeat.
        if (previousKey != null && sanitized.size() > 1) {
            List<WeightedKey> filtered = new ArrayList<>();
            for (WeightedKey entry : sanitized) {
                if (!entry.key().equals(previousKey)) {
                    filtered.add(entry);
                }
            }
            // The filter comes out empty only if every entry carries the previous key, in which
            // case the whole sanitized pool is used.
            if (!filtered.isEmpty()) {
                rerollPool = filtered;
            }
        }

        // Every list built in this class uses weight 1, so this total equals the pool size, e.g. 7
        // after one generic intro key is excluded.
        int totalWeight = 0;
        for (WeightedKey entry : rerollPool) {
            totalWeight += entry.weight();
        }
        if (totalWeight <= 0) {
            return null;
        }

        // Walks cumulative weights. With weights 1, 1, 1 the total is 3, and a roll of 2 passes
        // cursor values 1 and 2 and stops at the third entry, since 2 < 3.
        int roll = random.method_43048(totalWeight);
        int cursor = 0;
        for (WeightedKey entry : rerollPool) {
            cursor += entry.weight();
            if (roll < cursor) {
                // The chosen key is recorded under its category before returning, so the next pick
                // in that category leaves it out.
                rememberKey(player.method_5667(), category, entry.key());
                return entry.key();
            }
        }
        // Reached only when the walk finds no match; the last entry is returned and still
        // recorded.
        WeightedKey fallback = rerollPool.get(rerollPool.size() - 1);
        rememberKey(player.method_5667(), category, fallback.key());
        return fallback.key();
    }

    private static String previousKey(UUID playerId, String category) {
        Map<String, String> history = LAST_DIALOGUE_KEYS.get(playerId);
        return history == null ? null : history.get(category);
    }

    private static void rememberKey(UUID playerId, String category, String key) {
        LAST_DIALOGUE_KEYS.computeIfAbsent(playerId, ignored -> new HashMap<>()).put(category, key);
    }

    private static boolean rollPercent(class_5819 random, int percentChance) {
        // Returns false for a null source or a chance of 0 or less; chances over 100 are capped at
        // 100. With 35, it succeeds when method_43048(100) yields a value below 35.
        return random != null && percentChance > 0 && random.method_43048(100) < Math.min(percentChance, 100);
    }

    /**
     * Placeholder order: the player's method_5477 value, the target_pokemon text, the spot name
     * (or the generic rustling_spot text when it is null or blank), then the trainer name.
     */
    private static Object[] startArgs(class_3222 player, String trainerName, String spotName) {
        return new Object[]{
                player.method_5477(),
                class_2561.method_43471("rustlingspots.team_rocket.generic.target_pokemon"),
                spotName == null || spotName.isBlank()
                        ? class_2561.method_43471("rustlingspots.team_rocket.generic.rustling_spot")
                        : class_2561.method_43470(spotName),
                class_2561.method_43470(trainerName)
        };
    }

    private static Object[] trainerArgs(class_3222 player, String trainerName) {
        // Trainer name comes first and the player value second; method_43473 is used when player
        // is null.
        return new Object[]{
                class_2561.method_43470(trainerName),
                player == null ? class_2561.method_43473() : player.method_5477()
        };
    }

    private static List<WeightedKey> introEntries(String trainerId) {
        // A known trainer always gets its three specific keys, so the eight generic intro keys
        // serve only unknown or null ids; the same holds for before_battle, after_loss and
        // after_win.
        List<WeightedKey> specific = trainerEntries(trainerId, "intro");
        if (!specific.isEmpty()) {
            return specific;
        }
        String prefix = "rustlingspots.team_rocket.intro.single.";
        return List.of(
                new WeightedKey(prefix + "1", 1),
                new WeightedKey(prefix + "2", 1),
                new WeightedKey(prefix + "3", 1),
                new WeightedKey(prefix + "4", 1),
                new WeightedKey(prefix + "5", 1),
                new WeightedKey(prefix + "6", 1),
                new WeightedKey(prefix + "7", 1),
                new WeightedKey(prefix + "8", 1));
    }

    private static List<WeightedKey> challengeEntries() {
        String prefix = "rustlingspots.team_rocket.challenge.";
        return List.of(
                new WeightedKey(prefix + "1", 1),
                new WeightedKey(prefix + "2", 1),
                new WeightedKey(prefix + "3", 1),
                new WeightedKey(prefix + "4", 1),
                new WeightedKey(prefix + "5", 1),
                new WeightedKey(prefix + "6", 1),
                new WeightedKey(prefix + "7", 1),
                new WeightedKey(prefix + "8", 1));
    }

    private static List<WeightedKey> beforeBattleEntries(String trainerId) {
        List<WeightedKey> specific = trainerEntries(trainerId, "before_battle");
        if (!specific.isEmpty()) {
            return specific;
        }
        String prefix = "rustlingspots.team_rocket.before_battle.";
        return List.of(
                new WeightedKey(prefix + "1", 1),
                new WeightedKey(prefix + "2", 1),
                new WeightedKey(prefix + "3", 1),
                new WeightedKey(prefix + "4", 1),
                new WeightedKey(prefix + "5", 1),
                new WeightedKey(prefix + "6", 1),
                new WeightedKey(prefix + "7", 1),
                new WeightedKey(prefix + "8", 1));
    }

    private static List<WeightedKey> afterLossEntries(String trainerId) {
        List<WeightedKey> specific = trainerEntries(trainerId, "after_loss");
        if (!specific.isEmpty()) {
            return specific;
        }
        String prefix = "rustlingspots.team_rocket.after_loss.";
        return List.of(
                new WeightedKey(prefix + "1", 1),
                new WeightedKey(prefix + "2", 1),
                new WeightedKey(prefix + "3", 1),
                new WeightedKey(prefix + "4", 1),
                new WeightedKey(prefix + "5", 1),
                new WeightedKey(prefix + "6", 1),
                new WeightedKey(prefix + "7", 1),
                new WeightedKey(prefix + "8", 1));
    }

    private static List<WeightedKey> afterWinEntries(String trainerId) {
        List<WeightedKey> specific = trainerEntries(trainerId, "after_win");
        if (!specific.isEmpty()) {
            return specific;
        }
        String prefix = "rustlingspots.team_rocket.after_win.";
        return List.of(
                new WeightedKey(prefix + "1", 1),
                new WeightedKey(prefix + "2", 1),
                new WeightedKey(prefix + "3", 1),
                new WeightedKey(prefix + "4", 1),
                new WeightedKey(prefix + "5", 1),
                new WeightedKey(prefix + "6", 1),
                new WeightedKey(prefix + "7", 1),
                new WeightedKey(prefix + "8", 1));
    }

    private static List<WeightedKey> escapeEntries() {
        String prefix = "rustlingspots.team_rocket.escape.";
        return List.of(
                new WeightedKey(prefix + "1", 1),
                new WeightedKey(prefix + "2", 1),
                new WeightedKey(prefix + "3", 1),
                new WeightedKey(prefix + "4", 1),
                new WeightedKey(prefix + "5", 1),
                new WeightedKey(prefix + "6", 1),
                new WeightedKey(prefix + "7", 1),
                new WeightedKey(prefix + "8", 1));
    }
    /**
     * The flag adds motto.short.5; the only caller in this class passes false.
     */
    private static List<WeightedKey> shortPhraseEntries(boolean includeBlastingOff) {
        List<WeightedKey> entries = new ArrayList<>();
        entries.add(new WeightedKey("rustlingspots.team_rocket.motto.short.3", 1));
        entries.add(new WeightedKey("rustlingspots.team_rocket.motto.short.4", 1));
        if (includeBlastingOff) {
            entries.add(new WeightedKey("rustlingspots.team_rocket.motto.short.5", 1));
        }
        return entries;
    }

    /**
     * Known ids get their own history bucket: james with intro.single becomes
     * trainer.james.intro.single, while other ids use the bare category.
     */
    private static String dialogueCategory(String trainerId, String category) {
        String normalizedId = knownTrainerId(trainerId);
        return normalizedId == null ? category : "trainer." + normalizedId + "." + category;
    }

    /**
     * Builds three keys such as rustlingspots.team_rocket.trainer.jessie.before_battle.1 through
     * .3, or an empty list for unknown ids.
     */
    private static List<WeightedKey> trainerEntries(String trainerId, String section) {
        String normalizedId = knownTrainerId(trainerId);
        if (normalizedId == null) {
            return List.of();
        }
        String prefix = KEY_ROOT + "trainer." + normalizedId + "." + section + ".";
        return List.of(
                new WeightedKey(prefix + "1", 1),
                new WeightedKey(prefix + "2", 1),
                new WeightedKey(prefix + "3", 1));
    }

    /**
     * Matching trims and ignores case, so " James " is known here, unlike the exact-match lookup
     * in the trainer config's npcClassIdFor.
     */
    private static String knownTrainerId(String trainerId) {
        if (trainerId == null) {
            return null;
        }
        return switch (trainerId.trim().toLowerCase(Locale.ROOT)) {
            case "jessie" -> "jessie";
            case "james" -> "james";
            case "team_rocket_grunt" -> "team_rocket_grunt";
            default -> null;
        };
    }

    /**
     * A translation key with its relative weight; selectWeightedKey ignores entries whose weight
     * is 0 or less.
     */
    private record WeightedKey(String key, int weight) {}
}
