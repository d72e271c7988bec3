// Stand-in for Brigadier's ArgumentType: the kind of value a command argument takes.
package com.mojang.brigadier.arguments;

/**
 * This stub has no parse method, unlike Brigadier, where each type reads its value from a
 * StringReader.
 */
public interface ArgumentType<T> {
}
