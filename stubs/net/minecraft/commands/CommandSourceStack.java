// Stand-in for Minecraft's CommandSourceStack: who runs a command, a player or the console.
// Replies reach the player, or the console's output. The console has every permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    public final List<String> consoleOutput = new ArrayList<>();

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public boolean m_6761_(int level) {
        return (player == null ? 4 : player.permissionLevel) >= level;
    }

    public void m_81352_(Component message) {
        reply(message);
    }

    /**
     * Ignores broadcastToOps; Minecraft also tells other operators when it is true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        reply(message.get());
    }

    private void reply(Component message) {
        if (player != null) {
            player.m_213846_(message);
        } else {
            consoleOutput.add(message.getString());
        }
    }
}
