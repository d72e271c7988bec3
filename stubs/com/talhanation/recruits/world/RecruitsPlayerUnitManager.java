// Stand-in for Recruits' player unit manager: how many more recruits a player may own, which is a
// per-player maximum less the recruits that player owns on the server.
package com.talhanation.recruits.world;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class RecruitsPlayerUnitManager {
    private final MinecraftServer server;
    public int maxRecruitsPerPlayer = 20;

    public RecruitsPlayerUnitManager(MinecraftServer server) {
        this.server = server;
    }

    public int getRemainingRecruitSlots(String factionId, UUID playerId) {
        int owned = 0;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.entities) {
                if (entity instanceof AbstractRecruitEntity recruit && playerId.equals(recruit.getOwnerUUID())) {
                    owned++;
                }
            }
        }
        return maxRecruitsPerPlayer - owned;
    }
}
