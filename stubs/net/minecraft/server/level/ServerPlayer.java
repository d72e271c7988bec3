// Stand-in for Minecraft's ServerPlayer: the server's side of a player, which joins the server's
// player list and its level when made. Its permission level is 0 until the host makes it an operator.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public int permissionLevel;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = level.server;
        level.addFreshEntity(this);
        f_8924_.m_6846_().m_11314_().add(this);
    }

    public void m_213846_(Component message) {
        messages.add(message.getString());
    }
}
