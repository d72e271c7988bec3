// Stand-in for Minecraft's ClientLevel in a single-player game: the client has loaded the
// server level's entities that are within `viewDistance` blocks of the player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class ClientLevel extends net.minecraft.world.level.Level {
    private final ServerLevel serverLevel;
    public double viewDistance = 64.0D;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.m_46472_());
        this.serverLevel = serverLevel;
    }

    /**
     * Returns the server's own entity objects, not the client copies Minecraft keeps.
     */
    public Iterable<Entity> m_104735_() {
        List<Entity> loaded = new ArrayList<>();
        Entity player = serverLevel.m_8791_(Minecraft.m_91087_().f_91074_.m_20148_());
        for (Entity entity : serverLevel.entities) {
            if (player != null && entity.m_20280_(player) <= viewDistance * viewDistance) {
                loaded.add(entity);
            }
        }
        return loaded;
    }
}
