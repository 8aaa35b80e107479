/*
 * Registers the operator-only rsteamrocket command tree with Brigadier and routes its four
 * subcommands to handlers that read or change Team Rocket encounter and cooldown state. Each
 * subcommand that takes a player resolves one player argument before calling its handler. The
 * handler then queries or drives TeamRocketEncounterService and answers the command source with
 * translatable text. Handlers return 1 on success; only the test subcommand can return 0, when the
 * encounter did not start.
 */
package net.alrinix.rustlingspots.teamrocket.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Locale;

import net.alrinix.rustlingspots.teamrocket.TeamRocketAddonCommon;
import net.alrinix.rustlingspots.teamrocket.encounter.ActiveEncounter;
import net.alrinix.rustlingspots.teamrocket.encounter.TeamRocketEncounterService;
import net.alrinix.rustlingspots.teamrocket.state.TeamRocketCooldownStore;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

public final class TeamRocketCommandRegistry {

    private TeamRocketCommandRegistry() {
    }

    public static void register(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 context,
            class_2170.class_5364 environment
    ) {
        // The requires predicate sits on the root literal, so a source that fails the level-2
        // check can run none of reload, status, clearcooldown or test. Each player subcommand
        // executes only at its argument node, so typing it without a player name runs nothing.
        dispatcher.register(
                class_2170.method_9247("rsteamrocket")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("reload")
                                .executes(command -> reloadConfig(command.getSource())))
                        .then(class_2170.method_9247("status")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(command -> showStatus(
                                                command.getSource(),
                                                class_2186.method_9315(command, "player")
                                        ))))
                        .then(class_2170.method_9247("clearcooldown")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(command -> clearCooldown(
                                                command.getSource(),
                                                class_2186.method_9315(command, "player")
                                        ))))
                        .then(class_2170.method_9247("test")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(command -> startTestEncounter(
                                                command.getSource(),
                                                class_2186.method_9315(command, "player")
                                        ))))
        );
    }

    /**
     * Sends three feedback lines in order: a header with the player's profile name, then the
     * active encounter or a none line, then the cooldown or a none line. It always returns 1, even
     * when the player has neither an encounter nor a cooldown.
     */
    private static int showStatus(class_2168 source, class_3222 player) {
        ActiveEncounter encounter = TeamRocketEncounterService.getActiveEncounter(player.method_5667());
        TeamRocketCooldownStore.CooldownInfo cooldown = TeamRocketEncounterService.getCooldown(player);
        sendLine(source, class_2561.method_43469(
                "rustlingspots.team_rocket.command.status.header",
                player.method_7334().getName()
        ));

        if (encounter == null) {
            sendLine(source, class_2561.method_43471("rustlingspots.team_rocket.command.status.active.none"));
        } else {
            // The format key is built from the enum constant's lower-cased name, so a constant
            // named X_Y maps to command.format.x_y. Locale.ROOT keeps that lower-casing the same
            // on every server locale.
            sendLine(source, class_2561.method_43469(
                    "rustlingspots.team_rocket.command.status.active.detail",
                    class_2561.method_43471("rustlingspots.team_rocket.command.format." + encounter.format().name().toLowerCase(Locale.ROOT)),
                    encounter.trainerName(),
                    encounter.dimension().method_29177().toString()
            ));
        }

        // A cooldown record that exists but is no longer active at the current epoch second is
        // reported the same as having no record.
        if (cooldown == null || !cooldown.isActive(TeamRocketCooldownStore.nowEpochSeconds())) {
            sendLine(source, class_2561.method_43471("rustlingspots.team_rocket.command.status.cooldown.none"));
        } else {
            // The current time is read again here rather than reused from the check above;
            // formatDuration turns the remaining seconds into text.
            long remaining = cooldown.remainingSeconds(TeamRocketCooldownStore.nowEpochSeconds());
            sendLine(source, class_2561.method_43469(
                    "rustlingspots.team_rocket.command.status.cooldown.detail",
                    class_2561.method_43471("rustlingspots.team_rocket.command.cooldown_type." + cooldown.type().name().toLowerCase(Locale.ROOT)),
                    formatDuration(remaining)
            ));
        }

        return 1;
    }

    /**
     * Clears the cooldown through the service, passing the server taken from the source, then
     * reports success with the player's profile name. The true flag here differs from the status
     * and test replies, which pass false.
     */
    private static int clearCooldown(class_2168 source, class_3222 player) {
        TeamRocketEncounterService.clearCooldown(source.method_9211(), player.method_5667());
        source.method_9226(() -> class_2561.method_43469(
                "rustlingspots.team_rocket.command.clearcooldown.success",
                player.method_7334().getName()
        ), true);
        return 1;
    }

    /**
     * Reloads the addon config through TeamRocketAddonCommon and reports success; it returns 1
     * whenever reloadConfig returns without throwing.
     */
    private static int reloadConfig(class_2168 source) {
        TeamRocketAddonCommon.reloadConfig();
        source.method_9226(() -> class_2561.method_43471(
                "rustlingspots.team_rocket.command.reload.success"
        ), true);
        return 1;
    }

    /**
     * Prefers the feedback text the service supplies and falls back to a generic result line
     * naming the lower-cased status when that is null. The command result is 1 only for STARTED,
     * so Brigadier sees any other status as a run that produced 0.
     */
    private static int startTestEncounter(class_2168 source, class_3222 player) {
        TeamRocketEncounterService.StartEncounterResult result = TeamRocketEncounterService.startTestEncounter(player);
        class_2561 feedback = result.feedback() != null
                ? result.feedback()
                : class_2561.method_43469(
                        "rustlingspots.team_rocket.command.test.result",
                        result.status().name().toLowerCase(Locale.ROOT)
                );
        source.method_9226(() -> feedback, false);
        return result.status() == TeamRocketEncounterService.StartStatus.STARTED ? 1 : 0;
    }

    private static void sendLine(class_2168 source, class_2561 line) {
        source.method_9226(() -> line, false);
    }

    /**
     * Splits a second count into hours, minutes and seconds and picks the shortest fitting key:
     * 3725 gives 1, 2, 5 under duration.hms, 125 gives 2 and 5 under duration.ms, and 45 gives
     * duration.s. Negative input is clamped to 0 and shows as 0 seconds. Minutes and seconds never
     * exceed 59, because each is taken modulo the next larger unit.
     */
    private static class_2561 formatDuration(long totalSeconds) {
        long seconds = Math.max(0L, totalSeconds);
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;

        if (hours > 0L) {
            return class_2561.method_43469("rustlingspots.team_rocket.command.duration.hms", hours, minutes, secs);
        }
        if (minutes > 0L) {
            return class_2561.method_43469("rustlingspots.team_rocket.command.duration.ms", minutes, secs);
        }
        return class_2561.method_43469("rustlingspots.team_rocket.command.duration.s", secs);
    }
}
