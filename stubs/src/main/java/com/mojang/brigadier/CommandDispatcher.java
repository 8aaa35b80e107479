// Stand-in for Brigadier's CommandDispatcher: registered command trees, and the execution of a typed command, word
// by word. Nodes whose requirement the source fails are invisible to it, as in the game.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Brigadier, this stub splits input on whitespace and takes the first permitted child that
 * accepts each word, so no argument spans several words.
 */
public final class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns the builder itself, where Brigadier returns the built node.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        this.roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = this.roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.getRequirement().test(source) && child.accepts(word, arguments)) {
                    node = child;
                    break;
                }
            }
            if (node == null) {
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error at: " + word);
            }
            children = node.getArguments();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
