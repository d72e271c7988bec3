// Stand-in for Brigadier's CommandDispatcher: keeps the registered command trees and runs a typed
// line by walking them word by word. Literals match a word exactly, if the source meets their
// requirement; a word argument takes one word and a greedy one the rest of the line.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input, source, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * What the node of the last, partly typed word suggests for it, as the chat box would show.
     */
    @SuppressWarnings("unchecked")
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        int lastSpace = input.lastIndexOf(' ');
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> parent = walk(input.substring(0, Math.max(lastSpace, 0)), source, arguments);
        List<String> suggestions = new ArrayList<>();
        // Only argument providers are asked here, while Brigadier also suggests the names of
        // literal children.
        for (ArgumentBuilder<S, ?> child : parent == null ? List.<ArgumentBuilder<S, ?>>of() : parent.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, lastSpace + 1);
                suggestions.addAll(((SuggestionProvider<S>) argument.getSuggestionsProvider())
                        .getSuggestions(new CommandContext<>(source, arguments), builder).join().getList());
            }
        }
        return suggestions;
    }

    // Returns the node that the input ends on, or null when it is empty or a word matches no node.
    private ArgumentBuilder<S, ?> walk(String input, S source, Map<String, Object> arguments) {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            int space = rest.indexOf(' ');
            String word = space < 0 ? rest : rest.substring(0, space);
            String after = space < 0 ? "" : rest.substring(space + 1).trim();
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                        && child.getRequirement().test(source)) {
                    next = child;
                }
            }
            // Argument nodes here skip their requirement and accept any word, unlike Brigadier,
            // which tests requires() on every node and lets word() take only unquoted characters.
            for (ArgumentBuilder<S, ?> child : children) {
                if (next == null && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    boolean greedy = argument.getType() == StringArgumentType.greedyString();
                    arguments.put(argument.getName(), greedy ? rest : word);
                    after = greedy ? "" : after;
                    next = child;
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
            children = node.getArguments();
            rest = after;
        }
        return node;
    }
}
