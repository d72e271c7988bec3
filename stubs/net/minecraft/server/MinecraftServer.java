// Stand-in for Minecraft's integrated server: its levels, its players, and a tick that posts the
// server tick events and ticks every living entity in a level, a dead one for 20 more ticks before
// it is removed.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public class MinecraftServer {
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer() {
        // Makes only the overworld; Minecraft also has the Nether and the End.
        new ServerLevel(this, Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            for (Entity entity : List.copyOf(level.entities)) {
                // Only living entities are ticked; Minecraft ticks every entity.
                if (entity instanceof LivingEntity living && level.entities.contains(living)) {
                    living.f_19797_++;
                    MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living));
                    if (living.m_21223_() <= 0.0F && ++living.f_20919_ >= 20) {
                        living.discard();
                    }
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
