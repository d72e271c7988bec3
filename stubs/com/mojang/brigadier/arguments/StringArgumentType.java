// Stand-in for Brigadier's StringArgumentType: one word, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType WORD = new StringArgumentType();
    private static final StringArgumentType GREEDY = new StringArgumentType();

    public static StringArgumentType word() {
        return WORD;
    }

    /**
     * Returns one shared instance, so results compare equal with ==, whereas Brigadier's word()
     * and greedyString() build a new object on each call.
     */
    public static StringArgumentType greedyString() {
        return GREEDY;
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
