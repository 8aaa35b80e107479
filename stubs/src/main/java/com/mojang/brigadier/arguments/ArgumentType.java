// Stand-in for Brigadier's ArgumentType: turns a typed word into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface ArgumentType<T> {
    /**
     * Brigadier's own parse takes a StringReader, not a word.
     */
    T parse(String word) throws CommandSyntaxException;
}
