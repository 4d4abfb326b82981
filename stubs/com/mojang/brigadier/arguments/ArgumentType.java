// Stand-in for Brigadier's ArgumentType: parses one space-separated word of a command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Brigadier's parse reads from a StringReader, not a single word.
     */
    T parse(String word) throws CommandSyntaxException;
}
