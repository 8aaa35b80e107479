/*
 * Builds the Cloth Config editor for the server config. create takes a working object from
 * TeamRocketAddonServerConfig.copy, turns its reward pool into editable pipe-separated lines, and
 * fills five categories. Their entries write edits back into that object through save consumers.
 * The reward pool is edited as a separate list of strings, shared between its list entry and the
 * saving runnable. On save, the runnable parses those lines back into RewardEntry objects,
 * replaces the live config, writes it out and reloads the addon. Helpers build bounded toggle,
 * number and text entries, and resolve translation keys under a common prefix.
 */
package net.alrinix.rustlingspots.teamrocket.client.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.alrinix.rustlingspots.teamrocket.TeamRocketAddonCommon;
import net.alrinix.rustlingspots.teamrocket.config.TeamRocketAddonConfigPaths;
import net.alrinix.rustlingspots.teamrocket.config.TeamRocketAddonServerConfig;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;

public final class TeamRocketClothConfigScreen {

    private TeamRocketClothConfigScreen() {
    }

    /**
     * Needs Cloth Config on the classpath because of the imports above. ClothConfigCompat calls
     * this only reflectively, after its availability check.
     */
    public static class_437 create(class_437 parent) {
        // Edits go into this object. Nothing reaches TeamRocketAddonServerConfig until the saving
        // runnable calls replace.
        TeamRocketAddonServerConfig.Server workingServerConfig =
                TeamRocketAddonServerConfig.copy(TeamRocketAddonServerConfig.server());

        // These fresh defaults supply every entry's reset value. They are also the reward fallback
        // when no valid line is left.
        TeamRocketAddonServerConfig.Server defaultServerConfig =
                TeamRocketAddonServerConfig.Server.defaults();

        // This list is shared: the reward entry's save consumer refills it in place and the saving
        // runnable reads it. That works only because both lambdas capture this same reference, so
        // it must not be reassigned.
        List<String> rewardPoolLines =
                formatRewardPool(workingServerConfig.victory_reward_pool);

        List<String> defaultRewardPoolLines =
                formatRewardPool(defaultServerConfig.victory_reward_pool);

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(t("config.title"))
                .setSavingRunnable(() -> {
                    // Reward lines are parsed only here, not per entry. Invalid lines are dropped,
                    // and an empty or all-invalid list falls back to the default pool.
                    workingServerConfig.victory_reward_pool =
                            parseRewardPool(rewardPoolLines, defaultServerConfig.victory_reward_pool);

                    // The steps run in order: replace makes the working object live, save writes
                    // it out, and reloadConfig then calls load again and clears all dialogue
                    // history.
                    TeamRocketAddonServerConfig.replace(workingServerConfig);
                    TeamRocketAddonServerConfig.save();
                    TeamRocketAddonCommon.reloadConfig();
                })
                .setDoesConfirmSave(false)
                .setTransparentBackground(true)
                .setAlwaysShowTabs(true);

        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // Every category builder registers its own entries against the same working object. The
        // reward category is the exception and receives the string lines instead.
        buildGeneralCategory(
                builder,
                entryBuilder,
                workingServerConfig,
                defaultServerConfig
        );

        buildEncounterCategory(
                builder,
                entryBuilder,
                workingServerConfig,
                defaultServerConfig
        );

        buildDifficultyCategory(
                builder,
                entryBuilder,
                workingServerConfig,
                defaultServerConfig
        );

        buildRewardCategory(
                builder,
                entryBuilder,
                rewardPoolLines,
                defaultRewardPoolLines
        );

        buildAdvancedCategory(
                builder,
                entryBuilder,
                workingServerConfig,
                defaultServerConfig
        );

        return builder.build();
    }

    /**
     * Shows the server file path from TeamRocketAddonConfigPaths.server() and a remote-server note
     * as read-only text, followed by the master enabled toggle.
     */
    private static void buildGeneralCategory(
            ConfigBuilder builder,
            ConfigEntryBuilder entryBuilder,
            TeamRocketAddonServerConfig.Server config,
            TeamRocketAddonServerConfig.Server defaults
    ) {
        ConfigCategory category =
                builder.getOrCreateCategory(t("config.category.general"));

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.server_file", TeamRocketAddonConfigPaths.server()))
                .build()
        );

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.remote_server"))
                .build()
        );

        category.addEntry(booleanEntry(
                entryBuilder,
                "config.field.enabled",
                config.enabled,
                defaults.enabled,
                newValue -> config.enabled = newValue
        ));
    }

    private static void buildEncounterCategory(
            ConfigBuilder builder,
            ConfigEntryBuilder entryBuilder,
            TeamRocketAddonServerConfig.Server config,
            TeamRocketAddonServerConfig.Server defaults
    ) {
        ConfigCategory category =
                builder.getOrCreateCategory(t("config.category.encounters"));

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.encounter_chance"))
                .build()
        );

        category.addEntry(doubleEntry(
                entryBuilder,
                "config.field.encounter_chance",
                config.encounter_chance,
                defaults.encounter_chance,
                0.0D,
                1.0D,
                newValue -> config.encounter_chance = newValue
        ));

        // Distance is limited to 1 to 512, so it can never be zero.
        category.addEntry(doubleEntry(
                entryBuilder,
                "config.field.max_encounter_distance",
                config.max_encounter_distance,
                defaults.max_encounter_distance,
                1.0D,
                512.0D,
                newValue -> config.max_encounter_distance = newValue
        ));

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.battle_weights"))
                .build()
        );

        // The single and double weights each range from 0 to 100 on their own. The screen places
        // no joint constraint on them.
        category.addEntry(doubleEntry(
                entryBuilder,
                "config.field.single_battle_weight",
                config.single_battle_weight,
                defaults.single_battle_weight,
                0.0D,
                100.0D,
                newValue -> config.single_battle_weight = newValue
        ));

        category.addEntry(doubleEntry(
                entryBuilder,
                "config.field.double_battle_weight",
                config.double_battle_weight,
                defaults.double_battle_weight,
                0.0D,
                100.0D,
                newValue -> config.double_battle_weight = newValue
        ));

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.cooldowns"))
                .build()
        );

        // Each cooldown is capped at 60*60*24*7 = 604800, which is one week if the values are
        // seconds. safeInt fits the stored value into int range for the field, so a stored
        // 10000000000 would show as 2147483647.
        category.addEntry(intEntry(
                entryBuilder,
                "config.field.win_cooldown",
                safeInt(config.win_cooldown_seconds),
                safeInt(defaults.win_cooldown_seconds),
                0,
                60 * 60 * 24 * 7,
                newValue -> config.win_cooldown_seconds = newValue
        ));

        category.addEntry(intEntry(
                entryBuilder,
                "config.field.loss_cooldown",
                safeInt(config.loss_cooldown_seconds),
                safeInt(defaults.loss_cooldown_seconds),
                0,
                60 * 60 * 24 * 7,
                newValue -> config.loss_cooldown_seconds = newValue
        ));

        category.addEntry(intEntry(
                entryBuilder,
                "config.field.disconnect_cooldown",
                safeInt(config.disconnect_cooldown_seconds),
                safeInt(defaults.disconnect_cooldown_seconds),
                0,
                60 * 60 * 24 * 7,
                newValue -> config.disconnect_cooldown_seconds = newValue
        ));

        category.addEntry(intEntry(
                entryBuilder,
                "config.field.leave_area_cooldown",
                safeInt(config.leave_area_cooldown_seconds),
                safeInt(defaults.leave_area_cooldown_seconds),
                0,
                60 * 60 * 24 * 7,
                newValue -> config.leave_area_cooldown_seconds = newValue
        ));
    }

    private static void buildDifficultyCategory(
            ConfigBuilder builder,
            ConfigEntryBuilder entryBuilder,
            TeamRocketAddonServerConfig.Server config,
            TeamRocketAddonServerConfig.Server defaults
    ) {
        ConfigCategory category =
                builder.getOrCreateCategory(t("config.category.difficulty"));

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.trainer_file", TeamRocketAddonConfigPaths.trainers()))
                .build()
        );

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.trainer_profiles"))
                .build()
        );

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.npc_skill"))
                .build()
        );

        // skill sits in the nested trainer_ai object and is bounded from 0 to 5.
        category.addEntry(intEntry(
                entryBuilder,
                "config.field.npc_skill",
                config.trainer_ai.skill,
                defaults.trainer_ai.skill,
                0,
                5,
                newValue -> config.trainer_ai.skill = newValue
        ));

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.competitive_level_gap"))
                .build()
        );

        category.addEntry(intEntry(
                entryBuilder,
                "config.field.competitive_level_gap",
                config.competitive_level_gap,
                defaults.competitive_level_gap,
                0,
                100,
                newValue -> config.competitive_level_gap = newValue
        ));

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.enemy_levels"))
                .build()
        );

        // Penalties and variance range from 0 to 100, and absolute trainer levels from 1 to 100.
        // Each field is bounded independently of the others.
        category.addEntry(intEntry(
                entryBuilder,
                "config.field.trainer_level_penalty_min",
                config.trainer_level_penalty_min,
                defaults.trainer_level_penalty_min,
                0,
                100,
                newValue -> config.trainer_level_penalty_min = newValue
        ));

        category.addEntry(intEntry(
                entryBuilder,
                "config.field.trainer_level_penalty_max",
                config.trainer_level_penalty_max,
                defaults.trainer_level_penalty_max,
                0,
                100,
                newValue -> config.trainer_level_penalty_max = newValue
        ));

        category.addEntry(intEntry(
                entryBuilder,
                "config.field.trainer_team_level_variance",
                config.trainer_team_level_variance,
                defaults.trainer_team_level_variance,
                0,
                100,
                newValue -> config.trainer_team_level_variance = newValue
        ));

        category.addEntry(intEntry(
                entryBuilder,
                "config.field.trainer_level_min",
                config.trainer_level_min,
                defaults.trainer_level_min,
                1,
                100,
                newValue -> config.trainer_level_min = newValue
        ));

        category.addEntry(intEntry(
                entryBuilder,
                "config.field.trainer_level_max",
                config.trainer_level_max,
                defaults.trainer_level_max,
                1,
                100,
                newValue -> config.trainer_level_max = newValue
        ));

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.team_size"))
                .build()
        );

        // Each party-size field allows 1 to 6.
        category.addEntry(intEntry(
                entryBuilder,
                "config.field.min_trainer_party_size",
                config.min_trainer_party_size,
                defaults.min_trainer_party_size,
                1,
                6,
                newValue -> config.min_trainer_party_size = newValue
        ));

        category.addEntry(intEntry(
                entryBuilder,
                "config.field.max_trainer_party_size",
                config.max_trainer_party_size,
                defaults.max_trainer_party_size,
                1,
                6,
                newValue -> config.max_trainer_party_size = newValue
        ));

        category.addEntry(booleanEntry(
                entryBuilder,
                "config.field.allow_duplicate_trainer_species",
                config.allow_duplicate_trainer_species,
                defaults.allow_duplicate_trainer_species,
                newValue -> config.allow_duplicate_trainer_species = newValue
        ));
    }

    private static void buildRewardCategory(
            ConfigBuilder builder,
            ConfigEntryBuilder entryBuilder,
            List<String> rewardPoolLines,
            List<String> defaultRewardPoolLines
    ) {
        ConfigCategory category =
                builder.getOrCreateCategory(t("config.category.rewards"));

        category.addEntry(entryBuilder
                .startTextDescription(t("config.description.reward_format"))
                .build()
        );

        // The entry starts from a copy of rewardPoolLines, and replaceContents writes the result
        // back into the shared list for the saving runnable. Each cell is checked with the same
        // rewardPoolLineError that parsing uses.
        category.addEntry(stringListEntry(
                entryBuilder,
                "config.field.victory_reward_pool",
                rewardPoolLines,
                defaultRewardPoolLines,
                newValue -> replaceContents(rewardPoolLines, newValue),
                TeamRocketClothConfigScreen::rewardPoolLineError
        ));
    }

    private static void buildAdvancedCategory(
            ConfigBuilder builder,
            ConfigEntryBuilder entryBuilder,
            TeamRocketAddonServerConfig.Server config,
            TeamRocketAddonServerConfig.Server defaults
    ) {
        ConfigCategory category =
                builder.getOrCreateCategory(t("config.category.advanced"));

        category.addEntry(entryBuilder.startTextDescription(t("config.description.debug_logging"))
                .build()
        );

        category.addEntry(booleanEntry(
                entryBuilder,
                "config.field.debug_logging",
                config.debug_logging,
                defaults.debug_logging,
                newValue -> config.debug_logging = newValue
        ));
    }

    /**
     * Every entry helper has the same shape: a label from t(key), the current value, a reset
     * value, and a consumer that writes into the working config.
     */
    private static AbstractConfigListEntry<?> booleanEntry(
            ConfigEntryBuilder entryBuilder,
            String key,
            boolean value,
            boolean defaultValue,
            Consumer<Boolean> saveConsumer
    ) {
        return entryBuilder
                .startBooleanToggle(t(key), value)
                .setDefaultValue(defaultValue)
                .setSaveConsumer(saveConsumer)
                .build();
    }

    /**
     * min and max become the field's allowed range. The consumer receives the edited value as an
     * Integer.
     */
    private static AbstractConfigListEntry<?> intEntry(
            ConfigEntryBuilder entryBuilder,
            String key,
            int value,
            int defaultValue,
            int min,
            int max,
            Consumer<Integer> saveConsumer
    ) {
        return entryBuilder
                .startIntField(t(key), value)
                .setDefaultValue(defaultValue)
                .setMin(min)
                .setMax(max)
                .setSaveConsumer(saveConsumer)
                .build();
    }

    private static AbstractConfigListEntry<?> doubleEntry(
            ConfigEntryBuilder entryBuilder,
            String key,
            double value,
            double defaultValue,
            double min,
            double max,
            Consumer<Double> saveConsumer
    ) {
        return entryBuilder
                .startDoubleField(t(key), value)
                .setDefaultValue(defaultValue)
                .setMin(min)
                .setMax(max)
                .setSaveConsumer(saveConsumer)
                .build();
    }

    /**
     * A null current or default string becomes empty before it reaches the field.
     */
    private static AbstractConfigListEntry<?> stringEntry(
            ConfigEntryBuilder entryBuilder,
            String key,
            String value,
            String defaultValue,
            Consumer<String> saveConsumer,
            Function<String, Optional<class_2561>> errorSupplier
    ) {
        return entryBuilder.startStrField(t(key), safeString(value))
                .setDefaultValue(safeString(defaultValue))
                .setSaveConsumer(saveConsumer)
                .setErrorSupplier(errorSupplier)
                .build();
    }

    /**
     * Both lists are copied into new ArrayLists, so the entry never holds the caller's lists.
     * Changes come back only through saveConsumer. The list starts collapsed.
     */
    private static AbstractConfigListEntry<?> stringListEntry(
            ConfigEntryBuilder entryBuilder,
            String key,
            List<String> value,
            List<String> defaultValue,
            Consumer<List<String>> saveConsumer,
            Function<String, Optional<class_2561>> cellErrorSupplier
    ) {
        return entryBuilder
                .startStrList(t(key), new ArrayList<>(value))
                .setDefaultValue(new ArrayList<>(defaultValue))
                .setSaveConsumer(saveConsumer)
                .setExpanded(false)
                .setCellErrorSupplier(cellErrorSupplier)
                .build();
    }

    // Each line has the form item_id|min_amount|max_amount|weight|enabled
    private static List<String> formatRewardPool(
            List<TeamRocketAddonServerConfig.RewardEntry> rewards
    ) {
        // A null pool gives an empty list, and null entries are skipped. An entry with id
        // minecraft:emerald, amounts 1 and 3, weight 10 and enabled true becomes
        // "minecraft:emerald|1|3|10|true". A null item_id becomes empty, and rewardPoolLineError
        // later flags that as an invalid item.
        List<String> lines = new ArrayList<>();

        if (rewards == null) {
            return lines;
        }

        for (TeamRocketAddonServerConfig.RewardEntry reward : rewards) {
            if (reward == null) {
                continue;
            }

            lines.add(
                    safeString(reward.item_id)
                            + "|" + reward.min_amount
                            + "|" + reward.max_amount
                            + "|" + reward.weight
                            + "|" + reward.enabled
            );
        }

        return lines;
    }

    private static List<TeamRocketAddonServerConfig.RewardEntry> parseRewardPool(
            List<String> lines,
            List<TeamRocketAddonServerConfig.RewardEntry> fallback
    ) {
        // Valid lines become new RewardEntry objects in list order. Duplicate lines are kept as
        // separate entries.
        List<TeamRocketAddonServerConfig.RewardEntry> rewards = new ArrayList<>();

        if (lines == null) {
            return List.copyOf(fallback);
        }

        for (String rawLine : lines) {
            // Null cells become empty and are skipped along with blank ones.
            String line = safeString(rawLine).trim();

            if (line.isEmpty()) {
                continue;
            }

            // The -1 limit keeps trailing empty fields. For example, "a|1|2|3|" yields five parts
            // with an empty last one, which then fails the boolean check, instead of four parts.
            String[] parts = line.split("\\|", -1);

            if (parts.length != 5) {
                continue;
            }

            // Lines failing the check used for on-screen cells are dropped without notice. As a
            // result, the parseInt calls below only ever see positive values that fit an int.
            if (rewardPoolLineError(line).isPresent()) {
                continue;
            }

            TeamRocketAddonServerConfig.RewardEntry reward =
                    new TeamRocketAddonServerConfig.RewardEntry();

            reward.item_id = parts[0].trim();
            reward.min_amount = Integer.parseInt(parts[1].trim());
            reward.max_amount = Integer.parseInt(parts[2].trim());
            reward.weight = Integer.parseInt(parts[3].trim());
            // parseBoolean ignores case, matching isBooleanLiteral, so "TRUE" gives true.
            reward.enabled = Boolean.parseBoolean(parts[4].trim());

            rewards.add(reward);
        }

        // If every line is blank or invalid, the defaults come back as an unmodifiable List.copyOf
        // copy. Otherwise the mutable list of parsed entries is returned.
        return rewards.isEmpty()
                ? List.copyOf(fallback)
                : rewards;
    }

    /**
     * Clearing first leaves the target as an exact copy of value. A null value leaves the target
     * empty.
     */
    private static void replaceContents(List<String> target, List<String> value) {
        target.clear();

        if (value != null) {
            target.addAll(value);
        }
    }

    /**
     * Blank input gets its own message. Any other value goes to class_2960.method_60654, and any
     * exception it throws becomes the resource_id error.
     */
    private static Optional<class_2561> resourceLocationError(String rawValue) {
        String value = safeString(rawValue).trim();

        if (value.isEmpty()) {
            return Optional.of(t("config.error.blank"));
        }

        try {
            class_2960.method_60654(value);
            return Optional.empty();
        } catch (Exception exception) {
            return Optional.of(t("config.error.resource_id"));
        }
    }

    /**
     * Blank lines count as valid here because parseRewardPool skips them. Checks run in order and
     * only the first failure is reported, so a line with a bad id and bad amounts shows only
     * invalid_item.
     */
    private static Optional<class_2561> rewardPoolLineError(String rawLine) {
        String line = safeString(rawLine).trim();

        if (line.isEmpty()) {
            return Optional.empty();
        }

        String[] parts = line.split("\\|", -1);

        if (parts.length != 5) {
            return Optional.of(t("config.error.reward_format"));
        }

        if (resourceLocationError(parts[0]).isPresent()) {
            return Optional.of(t("config.error.invalid_item"));
        }

        // Both amounts are confirmed as positive integers before the comparison below, so its
        // parseInt calls cannot throw.
        if (!isPositiveInteger(parts[1]) || !isPositiveInteger(parts[2])) {
            return Optional.of(t("config.error.amounts_positive"));
        }

        // For "minecraft:emerald|4|2|5|true", the positive checks pass but 2 < 4, so the line gets
        // max_amount. Equal amounts, such as 3 and 3, pass.
        if (Integer.parseInt(parts[2].trim()) < Integer.parseInt(parts[1].trim())) {
            return Optional.of(t("config.error.max_amount"));
        }

        if (!isPositiveInteger(parts[3])) {
            return Optional.of(t("config.error.weight_positive"));
        }

        if (!isBooleanLiteral(parts[4])) {
            return Optional.of(t("config.error.boolean"));
        }

        return Optional.empty();
    }

    /**
     * Zero, negatives, decimals, blanks and values beyond int range all fail. "0" and "-3" return
     * false through the comparison, while "1.5" and "99999999999" return false through the caught
     * parse exception.
     */
    private static boolean isPositiveInteger(String rawValue) {
        try {
            return Integer.parseInt(safeString(rawValue).trim()) > 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Accepts only true or false, in any letter case and after trimming. "yes" and "1" fail.
     */
    private static boolean isBooleanLiteral(String rawValue) {
        String value = safeString(rawValue).trim();
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    private static String safeString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Clamps a long into int range: 10000000000 becomes 2147483647 and -10000000000 becomes
     * -2147483648. In-range values pass unchanged.
     */
    private static int safeInt(long value) {
        return (int) Math.max(
                Integer.MIN_VALUE,
                Math.min(Integer.MAX_VALUE, value)
        );
    }

    /**
     * Each key gets the rustlingspots.team_rocket. prefix and is passed with args to
     * class_2561.method_43469. For example, t("config.title") uses the key
     * rustlingspots.team_rocket.config.title.
     */
    private static class_2561 t(String key, Object... args) {
        return class_2561.method_43469("rustlingspots.team_rocket." + key, args);
    }

}
